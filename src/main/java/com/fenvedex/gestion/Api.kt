/*
 * Wraps the app's JSON endpoints in blocking HTTP calls and copies the status response into local
 * preferences. Each endpoint method calls get or post, which build the URL from the configured
 * server and pass the request to ejecutar. ejecutar adds fixed headers, runs the call on the
 * calling thread and turns the body into a Respuesta. A network failure is raised as SinRed.
 * Cookies go through WebViewCookieJar, so the WebView and these calls share one session.
 * aplicarEstado takes the JSON of estado() and writes user, watch and shift fields into prefs.
 */
package com.fenvedex.gestion

import android.content.Context
import android.os.Build
import android.provider.Settings
import android.webkit.CookieManager
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.concurrent.TimeUnit
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.FormBody
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

/**
 * Cliente HTTP hacia la app de gestión. Las cookies de sesión se comparten
 * con el almacén de cookies del WebView.
 */
class Api(context: Context) {

    private val prefs = Prefs(context)
    val userAgent = "GestionFenvedexApp/1.5.3 " +
            "(Android ${Build.VERSION.RELEASE}; ${Build.MANUFACTURER} ${Build.MODEL})"
    // Identificador del dispositivo que se envía en cada petición.
    private val dispositivoId: String =
        try { Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) }
        catch (_: Throwable) { null } ?: ""

    /**
     * With redirects off, a 3xx comes back as its own Respuesta. Because ok needs 200..299, a
     * redirect counts as a failure.
     */
    private val cliente: OkHttpClient = OkHttpClient.Builder()
        .cookieJar(WebViewCookieJar())
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(20, TimeUnit.SECONDS)
        .followRedirects(false)
        .build()

    /** Respuesta interpretada: JSON de la app (si lo hay) y código HTTP. */
    class Respuesta(val codigo: Int, val json: JSONObject?) {
        // A JSON body with no "ok" key counts as success, but a 2xx body that is not JSON does
        // not. For example, 200 with {"ok":false} gives false, and 204 with an empty body gives
        // false.
        val ok get() = codigo in 200..299 && (json?.optBoolean("ok", true) ?: false)
        /** Sin sesión válida (401 o 403). */
        val sinSesion get() = codigo == 401 || codigo == 403
        // optString returns "" for a missing key, and ifBlank turns that into null, so the chain
        // falls through. For example, a 500 with an HTML body gives "Error 500".
        val error get() = json?.optString("error")?.ifBlank { null }
            ?: json?.optString("detail")?.ifBlank { null } ?: "Error $codigo"
    }

    /**
     * Thrown only by ejecutar, in place of any IOException from the call.
     */
    class SinRed(mensaje: String) : IOException(mensaje)

    /**
     * The route is appended as-is with no separator, so every route here starts with "/".
     */
    private fun url(ruta: String) = "${prefs.servidor}$ruta"

    private fun ejecutar(peticion: Request.Builder): Respuesta {
        // header() replaces any value of the same name already set on the builder.
        val req = peticion
            .header("User-Agent", userAgent)
            .header("Accept", "application/json")
            .header("X-Dispositivo-Id", dispositivoId)
            .build()
        try {
            // use closes the response after the body has been read in full as a string.
            cliente.newCall(req).execute().use { resp ->
                val cuerpo = resp.body?.string().orEmpty()
                val json = try {
                    // Only bodies whose trimmed text starts with "{" are parsed. Arrays, HTML or
                    // text give null, and malformed JSON is caught and also gives null.
                    if (cuerpo.trim().startsWith("{")) JSONObject(cuerpo) else null
                } catch (_: Exception) { null }
                return Respuesta(resp.code, json)
            }
        } catch (e: IOException) {
            // Only I/O failures become SinRed, with "sin red" when there is no message. Other
            // exceptions pass through unchanged.
            throw SinRed(e.message ?: "sin red")
        }
    }

    fun get(ruta: String): Respuesta = ejecutar(Request.Builder().url(url(ruta)).get())

    fun post(ruta: String, campos: Map<String, String> = emptyMap()): Respuesta {
        // With an empty map, the request is still a POST, with an empty form body.
        val cuerpo = FormBody.Builder().apply {
            for ((k, v) in campos) add(k, v)
        }.build()
        return ejecutar(Request.Builder().url(url(ruta)).post(cuerpo))
    }

    // ===== Endpoints de la app =====

    fun login(usuario: String, contrasena: String) =
        post("/api/app/login", mapOf("username" to usuario, "password" to contrasena))

    fun logout() = post("/api/app/logout")

    fun estado() = get("/api/app/estado")

    fun vigilanciaIniciar() = post("/api/app/vigilancia/iniciar")

    fun vigilanciaOk(motivo: String) =
        post("/api/app/vigilancia/ok", mapOf("motivo" to motivo))

    fun vigilanciaLatido() = post("/api/app/vigilancia/latido")

    /**
     * cuando is sent as a decimal string of milliseconds, for example 1500 becomes "1500".
     */
    fun vigilanciaAlarma(motivo: String, idCliente: String, cuando: Long) =
        post(
            "/api/app/vigilancia/alarma",
            mapOf("motivo" to motivo, "id_cliente" to idCliente, "cuando_ms" to cuando.toString()),
        )

    fun vigilanciaTerminar() = post("/api/app/vigilancia/terminar")

    fun notificacionLeida(id: Long) = post("/api/app/notificaciones/$id/leida")

    /** Vuelca la respuesta de /estado a la configuración local (prefs). */
    fun aplicarEstado(json: JSONObject) {
        // These fields are updated only when the "usuario" object is present. Inside it, a missing
        // key is stored as "".
        json.optJSONObject("usuario")?.let {
            prefs.usuario = it.optString("usuario")
            prefs.nombre = it.optString("nombre")
            prefs.rol = it.optString("rol")
        }
        // If the "vigilancia" object is absent, the previous values are kept. If it is present,
        // missing keys take the defaults 30, 2 and 10 minutes.
        json.optJSONObject("vigilancia")?.let {
            prefs.vigAplica = it.optBoolean("aplica", false)
            prefs.vigIntervaloMin = it.optInt("intervalo_min", 30)
            prefs.vigRespuestaMin = it.optInt("respuesta_min", 2)
            prefs.vigMovimiento = it.optBoolean("movimiento", false)
            prefs.vigMovimientoMin = it.optInt("movimiento_min", 10)
            prefs.vigTexto = it.optString("texto", "")
        }
        // The centre name is always overwritten, with "" when the object or key is missing.
        prefs.centro = json.optJSONObject("centro")?.optString("nombre", "") ?: ""
        // The pattern has no zone, so the time is read in the device's default time zone. A
        // missing key gives "", which fails to parse and stores 0.
        prefs.proximoCambio = try {
            SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
                .parse(json.optString("proximo_cambio_turno"))?.time ?: 0L
        } catch (_: Throwable) { 0L }
    }

    /**
     * Puente de cookies: envía las del almacén de la WebView y guarda en él las
     * que devuelve el servidor, de modo que la WebView y las llamadas nativas
     * comparten sesión.
     */
    private class WebViewCookieJar : CookieJar {
        /**
         * Shares the process-wide cookie store and turns on cookie acceptance when the jar is
         * created.
         */
        private val cm: CookieManager = CookieManager.getInstance().apply { setAcceptCookie(true) }

        override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
            for (c in cookies) cm.setCookie(url.toString(), c.toString())
            // flush writes the stored cookies to persistent storage straight away.
            cm.flush()
        }

        override fun loadForRequest(url: HttpUrl): List<Cookie> {
            val cabecera = cm.getCookie(url.toString()) ?: return emptyList()
            // getCookie returns "a=1; b=2". Each pair is parsed again against the request URL, so
            // only name and value survive, and pairs that fail to parse are dropped.
            return cabecera.split(";").mapNotNull { Cookie.parse(url, it.trim()) }
        }
    }
}
