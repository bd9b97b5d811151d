package com.fenvedex.gestion.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
 *     binding = ActivityPreguntaBinding.inflate(getLayoutInflater());
 *     setContentView(binding.getRoot());
 *     binding.titulo.setText("...");
 */
public final class ActivityPreguntaBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button ayuda;

  @NonNull
  public final Button bien;

  @NonNull
  public final TextView cuenta;

  @NonNull
  public final TextView detalle;

  @NonNull
  public final TextView titulo;

  private ActivityPreguntaBinding(@NonNull LinearLayout rootView, @NonNull Button ayuda,
      @NonNull Button bien, @NonNull TextView cuenta, @NonNull TextView detalle,
      @NonNull TextView titulo) {
    this.rootView = rootView;
    this.ayuda = ayuda;
    this.bien = bien;
    this.cuenta = cuenta;
    this.detalle = detalle;
    this.titulo = titulo;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPreguntaBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPreguntaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params; the root is added to it below, and only when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.activity_pregunta, parent, false);
    // A null parent with attachToParent true throws NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPreguntaBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // The id is set before each lookup, so the message names the first missing view in the order
    // ayuda, bien, cuenta, detalle, titulo.
    missingId: {
      id = R.id.ayuda;
      Button ayuda = ViewBindings.findChildViewById(rootView, id);
      if (ayuda == null) {
        break missingId;
      }

      id = R.id.bien;
      Button bien = ViewBindings.findChildViewById(rootView, id);
      if (bien == null) {
        break missingId;
      }

      id = R.id.cuenta;
      TextView cuenta = ViewBindings.findChildViewById(rootView, id);
      if (cuenta == null) {
        break missingId;
      }

      id = R.id.detalle;
      TextView detalle = ViewBindings.findChildViewById(rootView, id);
      if (detalle == null) {
        break missingId;
      }

      id = R.id.titulo;
      TextView titulo = ViewBindings.findChildViewById(rootView, id);
      if (titulo == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's root is not a LinearLayout.
      return new ActivityPreguntaBinding((LinearLayout) rootView, ayuda, bien, cuenta, detalle,
          titulo);
    }
    // A missing view throws instead of leaving a null field, which keeps the @NonNull fields true.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
