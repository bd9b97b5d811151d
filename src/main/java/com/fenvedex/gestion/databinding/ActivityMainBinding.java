package com.fenvedex.gestion.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenvedex.gestion.R;

/**
 * Enlace de vistas GENERADO por ViewBinding; no hay que escribirlo.
 *
 * Por cada layout XML con el viewBinding activado, ViewBinding crea una clase con
 * este nombre que lleva una referencia directa (public final) a cada vista del
 * layout. Es el sustituto moderno de escribir findViewById a mano.
 *
 * Cómo se usa en una Activity:
 *
 *     binding = ActivityMainBinding.inflate(getLayoutInflater());
 *     setContentView(binding.getRoot());
 *     binding.estado.setText("...");
 */
public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button ayuda;

  @NonNull
  public final LinearLayout barra;

  @NonNull
  public final TextView estado;

  @NonNull
  public final ImageButton menu;

  @NonNull
  public final View punto;

  @NonNull
  public final WebView web;

  private ActivityMainBinding(@NonNull LinearLayout rootView, @NonNull Button ayuda,
      @NonNull LinearLayout barra, @NonNull TextView estado, @NonNull ImageButton menu,
      @NonNull View punto, @NonNull WebView web) {
    this.rootView = rootView;
    this.ayuda = ayuda;
    this.barra = barra;
    this.estado = estado;
    this.menu = menu;
    this.punto = punto;
    this.web = web;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; adding the root to it happens below, and only
    // when asked.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    // A null parent with attachToParent true fails with NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // The id is set before each lookup, so the message names the first missing view in the order
    // ayuda, barra, estado, menu, punto, web.
    missingId: {
      id = R.id.ayuda;
      Button ayuda = ViewBindings.findChildViewById(rootView, id);
      if (ayuda == null) {
        break missingId;
      }

      id = R.id.barra;
      LinearLayout barra = ViewBindings.findChildViewById(rootView, id);
      if (barra == null) {
        break missingId;
      }

      id = R.id.estado;
      TextView estado = ViewBindings.findChildViewById(rootView, id);
      if (estado == null) {
        break missingId;
      }

      id = R.id.menu;
      ImageButton menu = ViewBindings.findChildViewById(rootView, id);
      if (menu == null) {
        break missingId;
      }

      id = R.id.punto;
      View punto = ViewBindings.findChildViewById(rootView, id);
      if (punto == null) {
        break missingId;
      }

      id = R.id.web;
      WebView web = ViewBindings.findChildViewById(rootView, id);
      if (web == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's root is not a LinearLayout.
      return new ActivityMainBinding((LinearLayout) rootView, ayuda, barra, estado, menu, punto,
          web);
    }
    // Failing here, rather than returning a binding with nulls, is what makes the @NonNull fields
    // hold.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
