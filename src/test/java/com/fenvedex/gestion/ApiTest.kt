/*
 * Checks Api against ServidorFalso. It covers how the HTTP status and body become ok, error and
 * sinSesion, and that a dropped connection throws SinRed. It also checks that the login cookie
 * reaches the WebView's CookieManager and goes out on later calls, how aplicarEstado copies JSON
 * into Prefs, and that marking a notification as read is a POST.
 */
package com.fenvedex.gestion

import android.webkit.CookieManager
import java.text.SimpleDateFormat
import java.util.Locale
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.SocketPolicy
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ApiTest {
    @get:Rule val servidor = ServidorFalso()
    private val prefs = Prefs(RuntimeEnvironment.getApplication())
    private val api = Api(RuntimeEnvironment.getApplication())

    /**
     * Installs the canned answer for the estado route and then calls it, so each assertion sees
     * only that response.
     */
    private fun estado(respuesta: MockResponse): Api.Respuesta {
        servidor.respuestas["/api/app/estado"] = respuesta
        return api.estado()
    }

    @Test
    fun respuestasDelServidor() {
        assertTrue(estado(json(200, """{"usuario":{}}""")).ok)
        assertFalse(estado(json(200, """{"ok":false}""")).ok)
        assertFalse(estado(json(200, "<html></html>")).ok)
        // A redirect counts as a failure with a generic message built from the code; for example,
        // 302 gives "Error 302".
        val redirigida = estado(json(302, "").setHeader("Location", "/login"))
        assertFalse(redirigida.ok)
        assertEquals("Error 302", redirigida.error)
        assertTrue(estado(json(403, "{}")).sinSesion)
        // When error is blank, the message comes from detail.
        assertEquals("Mal", estado(json(400, """{"error":" ","detail":"Mal"}""")).error)
    }

    @Test(expected = Api.SinRed::class)
    fun sinConexionEsSinRed() {
        estado(MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST))
    }

    @Test
    fun laSesionSeCompartConLaWebView() {
        servidor.respuestas["/api/app/login"] = json(200, "{}").addHeader("Set-Cookie", "sesion=abc; Path=/")
        api.login("ana", "clave")
        assertEquals("sesion=abc", CookieManager.getInstance().getCookie(prefs.servidor))
        api.estado()
        assertEquals("sesion=abc", servidor.peticion("/api/app/estado").getHeader("Cookie"))
    }

    @Test
    fun aplicarEstado() {
        prefs.nombre = "Antes"
        api.aplicarEstado(JSONObject(
            """{"vigilancia":{"aplica":true,"intervalo_min":15},"centro":{"nombre":"Norte"},
               "proximo_cambio_turno":"2026-12-16T14:00:00"}""",
        ))
        // The JSON has no usuario entry, so nombre keeps its earlier value.
        assertEquals("Antes", prefs.nombre)
        assertTrue(prefs.vigAplica)
        assertEquals(15, prefs.vigIntervaloMin)
        // The response time is 2 even though the JSON gives no value for it.
        assertEquals(2, prefs.vigRespuestaMin)
        assertEquals("Norte", prefs.centro)
        val turno = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).parse("2026-12-16T14:00:00")!!
        // The shift change is parsed in the default time zone into epoch milliseconds.
        assertEquals(turno.time, prefs.proximoCambio)

        // An empty object leaves vigAplica as it was, but resets centro to an empty string and
        // proximoCambio to 0.
        api.aplicarEstado(JSONObject("{}"))
        assertTrue(prefs.vigAplica)
        assertEquals("", prefs.centro)
        assertEquals(0L, prefs.proximoCambio)
    }

    @Test
    fun notificacionLeida() {
        assertTrue(api.notificacionLeida(7).ok)
        assertEquals("POST", servidor.peticion("/api/app/notificaciones/7/leida").method)
    }
}
