/*
 * Signs the user in. The form is filled from Prefs, and a tap runs the login through Api on a
 * background thread. On success it fetches and applies the state, marks the session active and
 * opens MainActivity. A rejected login or a network failure shows its message and restores the
 * button. The server address is saved before the attempt, so it is kept even when the login fails.
 */
package com.fenvedex.gestion

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.fenvedex.gestion.databinding.ActivityLoginBinding

/** Entrada con usuario y contraseña en la app de gestión; el servidor se cambia aquí. */
class LoginActivity : AppCompatActivity() {

    private lateinit var b: ActivityLoginBinding
    private lateinit var prefs: Prefs

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        b = ActivityLoginBinding.inflate(layoutInflater)
        setContentView(b.root)
        prefs = Prefs(this)
        b.servidor.setText(prefs.servidor)
        b.usuario.setText(prefs.usuario)
        b.cambiarServidor.setOnClickListener { b.bloqueServidor.visibility = View.VISIBLE }
        b.entrar.setOnClickListener { entrar() }
    }

    private fun entrar() {
        prefs.servidor = b.servidor.text.toString()
        val usuario = b.usuario.text.toString()
        val contrasena = b.contrasena.text.toString()
        // The button stays disabled while the thread runs, so a second tap cannot start a parallel
        // login. Only the failure branch enables it again, because success finishes the activity.
        b.entrar.isEnabled = false
        b.entrar.setText(R.string.entrando)
        b.error.text = ""
        val api = Api(this)
        // La red fuera del hilo principal; las vistas, de vuelta en él.
        Thread {
            val error = try {
                val r = api.login(usuario, contrasena)
                if (r.ok) {
                    val estado = api.estado()
                    // A failed estado does not block entry: the session still counts as active,
                    // and MainActivity's onResume fetches the state again.
                    if (estado.ok) api.aplicarEstado(estado.json!!)
                    prefs.sesionActiva = true
                    null
                } else r.error
            } catch (_: Api.SinRed) {
                getString(R.string.error_red)
            }
            runOnUiThread {
                if (error == null) {
                    startActivity(Intent(this, MainActivity::class.java))
                    finish()
                } else {
                    b.error.text = error
                    b.entrar.isEnabled = true
                    b.entrar.setText(R.string.entrar)
                }
            }
        }.start()
    }
}
