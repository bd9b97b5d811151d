/*
 * Tests the watch service cycle under Robolectric. It covers a help alarm that stays stored until
 * the server confirms it, the OK sent after an alarm, the question at its time with the alarm when
 * nobody answers, and the question after a lack of movement. Time is advanced by moving the stored
 * timestamps back rather than by waiting. despertar replays what AlarmManager would do on the same
 * service instance.
 */
package com.fenvedex.gestion

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.widget.Button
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

@RunWith(RobolectricTestRunner::class)
class VigilanciaServiceTest {
    @get:Rule val servidor = ServidorFalso()
    private val app = RuntimeEnvironment.getApplication()
    /**
     * vigAplica is set before any service starts; otherwise onStartCommand would stop the service
     * at once.
     */
    private val prefs = Prefs(app).apply { vigAplica = true }
    private val alarmas = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)

    /**
     * Builds the service, then runs onCreate and one onStartCommand with the given action.
     */
    private fun arrancar(accion: String) = Robolectric.buildService(
        VigilanciaService::class.java, Intent(app, VigilanciaService::class.java).setAction(accion),
    ).create().startCommand(0, 1).get()

    /** Lo que hace AlarmManager a su hora: arrancar el servicio con el intent programado. */
    private fun despertar(servicio: VigilanciaService) {
        alarmas.fireAlarm(alarmas.peekNextScheduledAlarm()!!)
        // fireAlarm only records the started intent, so onStartCommand is called by hand on the
        // same instance. That way enMarcha and the last movement time carry over.
        servicio.onStartCommand(shadowOf(app).nextStartedService, 0, 2)
    }

    @Test
    fun ayudaGuardaLaAlarmaHastaQueElServidorLaConfirma() {
        // The first send is dropped at the socket, so Api throws SinRed. enRed swallows it, and
        // the alarm stays in the pending list.
        servidor.respuestas["/api/app/vigilancia/alarma"] =
            MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST)
        val servicio = arrancar("ayuda")

        val pendiente = prefs.alarmasPendientes.single()
        val primera = servidor.peticion("/api/app/vigilancia/alarma").body.readUtf8()
        // The body carries the alarm's id and its creation time in milliseconds, and the later
        // resends are compared with this exact body.
        assertEquals("motivo=ayuda&id_cliente=${pendiente.id}&cuando_ms=${pendiente.cuando}", primera)
        assertTrue(prefs.alarmaEnCurso)
        assertTrue(shadowOf(app).broadcastIntents.any { it.action == "com.fenvedex.gestion.ESTADO" && it.`package` == app.packageName })
        // Las llamadas van en fila: cuando llega la de iniciar, el envío fallido ya acabó.
        servidor.peticion("/api/app/vigilancia/iniciar")
        assertEquals(pendiente.id, prefs.alarmasPendientes.single().id)

        // Rechazada por el servidor, también se queda; el latido siguiente la manda otra vez.
        servidor.respuestas.clear()
        // The queued 500 answers only the next alarm send; after that, the route falls back to the
        // default ok body.
        servidor.cola["/api/app/vigilancia/alarma"] = ArrayDeque(listOf(json(500, "{}")))
        // Each wake-up carries the latido action, which sends every pending alarm again.
        despertar(servicio)
        assertEquals(primera, servidor.peticion("/api/app/vigilancia/alarma").body.readUtf8())
        despertar(servicio)
        assertEquals(primera, servidor.peticion("/api/app/vigilancia/alarma").body.readUtf8())
        // The second resend gets the default ok, so the alarm is removed. The test waits because
        // the removal happens on the network thread.
        esperar { prefs.alarmasPendientes.isEmpty() }
    }

    @Test
    fun estoyBienTrasLaAlarmaEsFalsaAlarma() {
        // With an alarm already in progress, the test expects the OK button of PreguntaActivity to
        // clear it and start the service with an ok carrying the tras_alarma function.
        prefs.alarmaEnCurso = true
        val pregunta = Robolectric.buildActivity(PreguntaActivity::class.java).setup().get()
        pregunta.findViewById<Button>(R.id.bien)!!.performClick()
        assertFalse(prefs.alarmaEnCurso)

        val enviado = shadowOf(app).nextStartedService
        Robolectric.buildService(VigilanciaService::class.java, enviado).create().startCommand(0, 1)
        assertEquals("motivo=tras_alarma", servidor.peticion("/api/app/vigilancia/ok").body.readUtf8())
        assertTrue(System.currentTimeMillis() - prefs.ultimoOk < 5000)
    }

    @Test
    fun laPreguntaSaleASuHoraYSinRespuestaSaltaLaAlarma() {
        prefs.vigIntervaloMin = 3
        prefs.vigRespuestaMin = 2
        // With an activity on screen, the test expects the service to open PreguntaActivity
        // directly as well as posting the notification.
        Robolectric.buildActivity(LoginActivity::class.java).setup() // la app en pantalla
        val servicio = arrancar("iniciar")
        servidor.peticion("/api/app/vigilancia/iniciar")
        // iniciar sets ultimoOk to about now, so the next wake-up is 3 minutes later. That is
        // below the 5-minute heartbeat cap, so the cap does not apply.
        assertEquals(prefs.ultimoOk + 3 * 60_000L, alarmas.peekNextScheduledAlarm()!!.triggerAtMs)

        // Moving ultimoOk back 3 minutes makes proximaPregunta due, so the next revisar asks the
        // question.
        prefs.ultimoOk -= 3 * 60_000L // pasan los 3 minutos
        despertar(servicio)
        // The check allows one second of tolerance, because the clock moves between the service's
        // read and this one.
        assertEquals((System.currentTimeMillis() + 2 * 60_000L).toDouble(), prefs.preguntaVence.toDouble(), 1000.0)
        val abierta = shadowOf(app).nextStartedActivity
        assertEquals(PreguntaActivity::class.java.name, abierta.component!!.className)
        assertEquals("pregunta", abierta.getStringExtra("motivo"))
        // While a question is open, the next wake-up is its deadline: 2 minutes, under the
        // 5-minute cap.
        assertEquals(prefs.preguntaVence, alarmas.peekNextScheduledAlarm()!!.triggerAtMs)

        // Moving the deadline into the past makes revisar raise the sin_respuesta alarm.
        prefs.preguntaVence -= 2 * 60_000L // y nadie contesta
        despertar(servicio)
        assertTrue(prefs.alarmaEnCurso)
        assertTrue(servidor.peticion("/api/app/vigilancia/alarma").body.readUtf8().startsWith("motivo=sin_respuesta&"))
    }

    @Test
    fun sinMovimientoPreguntaConMotivoMovimiento() {
        prefs.vigMovimiento = true
        prefs.vigMovimientoMin = 2
        val servicio = arrancar("iniciar")
        val inicio = prefs.ultimoOk
        // The earliest deadline here is the 2-minute movement limit, so the alarm fires at the
        // start time plus 120000 ms.
        assertEquals(inicio + 2 * 60_000L, alarmas.peekNextScheduledAlarm()!!.triggerAtMs)

        // With zero minutes, sinMovimiento equals the last movement time, which has already
        // passed, so revisar asks with the motivo movimiento.
        prefs.vigMovimientoMin = 0 // los minutos ya han pasado
        despertar(servicio)
        assertTrue(prefs.preguntaVence > 0)
        // Con la app fuera de pantalla, la pregunta llega con el aviso a pantalla completa.
        val nm = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val aviso = shadowOf(nm).allNotifications.single { it.channelId == "pregunta" }
        // The motivo extra is read from the intent saved in the full-screen PendingIntent.
        assertEquals("movimiento", shadowOf(aviso.fullScreenIntent).savedIntent.getStringExtra("motivo"))
    }
}
