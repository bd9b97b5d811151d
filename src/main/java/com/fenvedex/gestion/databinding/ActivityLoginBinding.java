package com.fenvedex.gestion.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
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
 *     binding = ActivityLoginBinding.inflate(getLayoutInflater());
 *     setContentView(binding.getRoot());
 *     binding.error.setText("...");
 */
public final class ActivityLoginBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final LinearLayout bloqueServidor;

  @NonNull
  public final TextView cambiarServidor;

  @NonNull
  public final EditText contrasena;

  @NonNull
  public final Button entrar;

  @NonNull
  public final TextView error;

  @NonNull
  public final EditText servidor;

  @NonNull
  public final EditText usuario;

  private ActivityLoginBinding(@NonNull ScrollView rootView,
      @NonNull LinearLayout bloqueServidor, @NonNull TextView cambiarServidor,
      @NonNull EditText contrasena, @NonNull Button entrar, @NonNull TextView error,
      @NonNull EditText servidor, @NonNull EditText usuario) {
    this.rootView = rootView;
    this.bloqueServidor = bloqueServidor;
    this.cambiarServidor = cambiarServidor;
    this.contrasena = contrasena;
    this.entrar = entrar;
    this.error = error;
    this.servidor = servidor;
    this.usuario = usuario;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent the root gets no parent layout params and is left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root gets its layout params; attaching is left to the next
    // step, so the view is never added twice.
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    // With attachToParent true and a null parent, addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each lookup stores its id before searching, so after a break the id names the first view not
    // found, in the order bloque_servidor, cambiar_servidor, contrasena, entrar, error, servidor,
    // usuario.
    missingId: {
      id = R.id.bloque_servidor;
      LinearLayout bloqueServidor = ViewBindings.findChildViewById(rootView, id);
      if (bloqueServidor == null) {
        break missingId;
      }

      id = R.id.cambiar_servidor;
      TextView cambiarServidor = ViewBindings.findChildViewById(rootView, id);
      if (cambiarServidor == null) {
        break missingId;
      }

      id = R.id.contrasena;
      EditText contrasena = ViewBindings.findChildViewById(rootView, id);
      if (contrasena == null) {
        break missingId;
      }

      id = R.id.entrar;
      Button entrar = ViewBindings.findChildViewById(rootView, id);
      if (entrar == null) {
        break missingId;
      }

      id = R.id.error;
      TextView error = ViewBindings.findChildViewById(rootView, id);
      if (error == null) {
        break missingId;
      }

      id = R.id.servidor;
      EditText servidor = ViewBindings.findChildViewById(rootView, id);
      if (servidor == null) {
        break missingId;
      }

      id = R.id.usuario;
      EditText usuario = ViewBindings.findChildViewById(rootView, id);
      if (usuario == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's root is not a ScrollView; all fields
      // passed here were already checked non-null.
      return new ActivityLoginBinding((ScrollView) rootView, bloqueServidor, cambiarServidor,
          contrasena, entrar, error, servidor, usuario);
    }
    // A missing view ends in an exception instead of a null field, so every public view of a built
    // binding is present.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
