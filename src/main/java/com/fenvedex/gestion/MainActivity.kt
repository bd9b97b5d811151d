/*
 * Shows the management web app in a WebView, with a status bar for the safety watch above it. A
 * user without an active session is sent to login. Each onResume repaints the bar from Prefs and
 * asks for the first missing permission. It then refreshes the server state on a background
 * thread: it repaints the bar, or returns to login when the server reports no session. The WebView
 * sends Api's user agent. HELP, the menu and logout all go through VigilanciaService or Api.
 */
package com.fenvedex.gestion

import android.content.Intent
import android.os.Bundle
import android.webkit.WebViewClient
import android.widget.PopupMenu
import android.widget.Toast
import java.text.DateFormat
import java.util.Date

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.fenvedex.gestion.databinding.ActivityMainBinding

/**
 * La pantalla principal: la app de gestión en la WebView (con la misma sesión que Api) y la barra
 * con el estado de la vigilancia, el botón AYUDA y el menú.
 */
class MainActivity : AppCompatActivity() {

    private lateinit var b: ActivityMainBinding
    private lateinit var prefs: Prefs
    private lateinit var api: Api
    private var dialogo: AlertDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        prefs = Prefs(this)
        // Without a session, b and api are never set. onResume then returns at once, because
        // finish() in abrirLogin has made isFinishing true, so it never touches them.
        if (!prefs.sesionActiva) return abrirLogin()
        api = Api(this)
        b = ActivityMainBinding.inflate(layoutInflater)
        setContentView(b.root)

        b.web.settings.javaScriptEnabled = true
        b.web.settings.userAgentString = api.userAgent
        b.web.webViewClient = WebViewClient()
        b.web.loadUrl(prefs.servidor)

        b.ayuda.setOnClickListener { VigilanciaService.enviar(this, "ayuda") }
        b.menu.setOnClickListener {
            PopupMenu(this, b.menu).apply {
                // Each string resource id is also the id of its menu item; that is how the
                // listener below tells the two items apart.
                menu.add(0, R.string.ajustes, 0, R.string.ajustes)
                menu.add(0, R.string.cerrar_sesion, 0, R.string.cerrar_sesion)
                setOnMenuItemClickListener {
                    // Any item other than settings logs out.
                    if (it.itemId == R.string.ajustes) permisos() else cerrarSesion()
                    true
                }
            }.show()
        }
    }

    override fun onResume() {
        super.onResume()
        if (isFinishing) return
        pintar()
        permisos()
        Thread {
            try {
                val r = api.estado()
                // aplicarEstado updates Prefs on this thread before the post, so the pintar below
                // reads the fresh values.
                if (r.ok) api.aplicarEstado(r.json!!)
                runOnUiThread {
                    if (r.sinSesion) {
                        Toast.makeText(this, R.string.sesion_caducada, Toast.LENGTH_LONG).show()
                        prefs.cerrarSesion()
                        abrirLogin()
                    } else pintar()
                }
            } catch (_: Api.SinRed) {
                runOnUiThread { b.estado.setText(R.string.error_red) }
            }
        }.start()
    }

    /** La barra según Prefs; con vigilancia, el servicio en marcha. */
    private fun pintar() {
        if (prefs.vigAplica) {
            b.punto.setBackgroundResource(R.drawable.punto_verde)
            val proxima = VigilanciaService.proximaPregunta(prefs)
            b.estado.text = getString(R.string.vigilancia_activa) + " · " +
                getString(R.string.proxima_pregunta, DateFormat.getTimeInstance(DateFormat.SHORT).format(Date(proxima)))
            // This runs on every repaint while the watch applies. A service that is already
            // running only reviews its cycle, because an "iniciar" action matches no case in
            // onStartCommand.
            VigilanciaService.enviar(this, "iniciar")
        } else {
            b.punto.setBackgroundResource(R.drawable.punto_gris)
            b.estado.setText(R.string.sin_vigilancia)
        }
    }

    /** El primer permiso que falta, con el botón que lleva a sus ajustes. */
    private fun permisos() {
        // Both onResume and the menu call this method; without the check, each resume would stack
        // another dialog.
        if (dialogo?.isShowing == true) return
        val p = Permisos.pendientes(this).firstOrNull() ?: return
        dialogo = AlertDialog.Builder(this)
            .setTitle(p.titulo)
            .setMessage(p.explicacion)
            .setPositiveButton(R.string.continuar) { _, _ -> startActivity(p.ajustes) }
            .show()
    }

    /**
     * A network failure is ignored, so logout always finishes locally: the service is stopped and
     * the session cleared, even offline.
     */
    private fun cerrarSesion() = Thread {
        try {
            api.vigilanciaTerminar()
            api.logout()
        } catch (_: Api.SinRed) { }
        runOnUiThread {
            stopService(Intent(this, VigilanciaService::class.java))
            prefs.cerrarSesion()
            abrirLogin()
        }
    }.start()

    private fun abrirLogin() {
        startActivity(Intent(this, LoginActivity::class.java))
        finish()
    }
}
