package com.fenvedex.gestion

import android.os.Looper
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.rules.ExternalResource
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * La app de gestión de los tests: un MockWebServer al que apunta Prefs.servidor. Cada ruta
 * contesta lo primero de su [cola], si no lo que diga [respuestas] y, si no, {"ok":true}.
 */
class ServidorFalso : ExternalResource() {
    val servidor = MockWebServer()
    val respuestas = mutableMapOf<String, MockResponse>()
    val cola = mutableMapOf<String, ArrayDeque<MockResponse>>()

    override fun before() {
        servidor.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) =
                cola[request.path]?.removeFirstOrNull() ?: respuestas[request.path] ?: MockResponse().setBody("""{"ok":true}""")
        }
        servidor.start()
        Prefs(RuntimeEnvironment.getApplication()).servidor = servidor.url("/").toString()
    }

    override fun after() = servidor.shutdown()

    /** La siguiente petición a esa ruta; las de otras rutas se saltan. */
    fun peticion(ruta: String): RecordedRequest {
        while (true) {
            val r = servidor.takeRequest(5, TimeUnit.SECONDS) ?: throw AssertionError("No llegó $ruta")
            if (r.path == ruta) return r
        }
    }
}

/** Espera (con el hilo principal en marcha) a que se cumpla la condición. */
fun esperar(condicion: () -> Boolean) {
    val limite = System.currentTimeMillis() + 5000
    while (!condicion()) {
        if (System.currentTimeMillis() > limite) throw AssertionError("No se cumplió a tiempo")
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}

fun json(codigo: Int, cuerpo: String) = MockResponse().setResponseCode(codigo).setBody(cuerpo)
