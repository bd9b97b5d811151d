/*
 * Stand-in for androidx.databinding:viewbinding, which no registry here serves: only what the
 * binding classes in com.fenvedex.gestion.databinding use.
 */
package androidx.viewbinding;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;

public final class ViewBindings {
  private ViewBindings() { }

  /** The view with that id below rootView (not rootView itself), or null if there is none. */
  @Nullable
  @SuppressWarnings("unchecked")
  public static <T extends View> T findChildViewById(View rootView, @IdRes int id) {
    if (!(rootView instanceof ViewGroup)) {
      return null;
    }
    ViewGroup grupo = (ViewGroup) rootView;
    for (int i = 0; i < grupo.getChildCount(); i++) {
      View vista = grupo.getChildAt(i).findViewById(id);
      if (vista != null) {
        return (T) vista;
      }
    }
    return null;
  }
}
