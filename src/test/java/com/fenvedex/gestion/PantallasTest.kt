/*
 * Drives the screens against ServidorFalso. It covers a rejected login, a network error and a
 * successful login; the main screen loading the web app and painting its bar; the return to login
 * after a network failure or an expired session; logout; and the permission dialog. The activities
 * do their network work on their own threads, so each check waits in esperar while the main looper
 * is pumped.
 */
package com.fenvedex.gestion

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.SocketPolicy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PantallasTest {
    @get:Rule val servidor = ServidorFalso()
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = Prefs(app)
    /**
     * An answer that drops the connection, which the screens show as the network error.
     */
    private val sinRed = MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST)

    /**
     * sesionActiva is set inside also, before setup, so onCreate already sees it.
     */
    private fun principal(sesion: Boolean = true) =
        Robolectric.buildActivity(MainActivity::class.java).also { prefs.sesionActiva = sesion }.setup()

    /**
     * Takes the next started activity from the shadow application; each call consumes one start.
     */
    private fun abierta() = shadowOf(app).nextStartedActivity.component!!.className

    @Test
    fun entrar() {
        servidor.respuestas["/api/app/estado"] = json(200, """{"usuario":{"nombre":"Ana"},"vigilancia":{"aplica":true}}""")
        servidor.respuestas["/api/app/login"] = json(401, """{"ok":false,"error":"Contraseña incorrecta"}""")
        // Without a session, MainActivity goes straight to login.
        principal(sesion = false)
        assertEquals(LoginActivity::class.java.name, abierta())
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val entrar = login.findViewById<Button>(R.id.entrar)!!
        val error = login.findViewById<TextView>(R.id.error)!!
        login.findViewById<View>(R.id.cambiar_servidor)!!.performClick()
        assertEquals(View.VISIBLE, login.findViewById<View>(R.id.bloque_servidor)!!.visibility)
        assertEquals(prefs.servidor, login.findViewById<EditText>(R.id.servidor)!!.text.toString())
        login.findViewById<EditText>(R.id.usuario)!!.setText("ana")
        login.findViewById<EditText>(R.id.contrasena)!!.setText("clave")

        entrar.performClick()
        // Checked right after the click, because the label changes on the main thread before the
        // login thread answers.
        assertEquals(app.getString(R.string.entrando), entrar.text)
        esperar { error.text.toString() == "Contraseña incorrecta" }
        assertTrue(entrar.isEnabled)
        // The request body shows the credentials are sent as a form with the fields username and
        // password.
        assertEquals("username=ana&password=clave", servidor.peticion("/api/app/login").body.readUtf8())

        servidor.respuestas["/api/app/login"] = sinRed
        entrar.performClick()
        esperar { error.text.toString() == app.getString(R.string.error_red) }

        // With no canned login answer, ServidorFalso replies with its default ok body. The login
        // succeeds, and the estado answer set above supplies the name.
        servidor.respuestas.remove("/api/app/login")
        entrar.performClick()
        esperar { login.isFinishing }
        assertEquals(MainActivity::class.java.name, abierta())
        assertTrue(prefs.sesionActiva)
        assertEquals("Ana", prefs.nombre)
    }

    @Test
    fun laPrincipalCargaLaWebYPintaLaBarra() {
        servidor.respuestas["/api/app/estado"] = json(200, """{"vigilancia":{"aplica":true}}""")
        val main = principal().get()
        assertEquals(prefs.servidor, shadowOf(main.findViewById<WebView>(R.id.web)).lastLoadedUrl)
        // The first pintar in onResume runs before the state arrives. The dot turns green only
        // after the background estado call has applied aplica.
        esperar { shadowOf(main.findViewById<View>(R.id.punto)!!.background).createdFromResId == R.drawable.punto_verde }
        val estado = main.findViewById<TextView>(R.id.estado)!!.text.toString()
        assertTrue(estado.startsWith(app.getString(R.string.vigilancia_activa)))
        // pintar starts the service with the iniciar action when the watch applies.
        assertEquals("iniciar", shadowOf(app).nextStartedService.action)
    }

    @Test
    fun alVolverSinRedLoDiceYSinSesionVuelveAlLogin() {
        servidor.respuestas["/api/app/estado"] = sinRed
        val controlador = principal()
        val estado = controlador.get().findViewById<TextView>(R.id.estado)!!
        esperar { estado.text.toString() == app.getString(R.string.error_red) }

        servidor.respuestas["/api/app/estado"] = json(401, "{}")
        // Pausing and resuming runs onResume again, which fetches estado; the test expects the 401
        // answer to count as no session.
        controlador.pause().resume()
        esperar { controlador.get().isFinishing }
        assertFalse(prefs.sesionActiva)
        assertEquals(app.getString(R.string.sesion_caducada), ShadowToast.getTextOfLatestToast())
        assertEquals(LoginActivity::class.java.name, abierta())
    }

    @Test
    fun cerrarSesionTerminaLaVigilanciaYSale() {
        val main = principal().get()
        main.findViewById<View>(R.id.menu)!!.performClick()
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        // The popup is not clicked; its listener is called directly with the logout item, found by
        // its string id.
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(R.string.cerrar_sesion))
        // Both calls must arrive in this order, terminar and then logout. peticion skips requests
        // to other routes, so the reverse order would make the second wait fail.
        servidor.peticion("/api/app/vigilancia/terminar")
        servidor.peticion("/api/app/logout")
        esperar { main.isFinishing }
        assertFalse(prefs.sesionActiva)
        assertEquals(LoginActivity::class.java.name, abierta())
    }

    @Test
    fun unPermisoQueFaltaLlevaASusAjustes() {
        principal()
        // The test expects at least one permission to be pending in a fresh Robolectric
        // environment.
        val falta = Permisos.pendientes(app).first()
        val dialogo = ShadowDialog.getLatestDialog() as AlertDialog
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(falta.ajustes.action, shadowOf(app).nextStartedActivity.action)

        // The test expects the first pending permission to be the overlay one, so granting it
        // takes it off the list.
        ShadowSettings.setCanDrawOverlays(true)
        assertTrue(Permisos.pendientes(app).none { it.clave == falta.clave })
    }
}
