/*
 * Stand-in for androidx.databinding:viewbinding, which no registry here serves: only what the
 * binding classes in com.fenvedex.gestion.databinding use.
 */
package androidx.viewbinding;

import android.view.View;

import androidx.annotation.NonNull;

/** A class that holds the views of one layout. */
public interface ViewBinding {
  /** The root view of the layout. */
  @NonNull
  View getRoot();
}
