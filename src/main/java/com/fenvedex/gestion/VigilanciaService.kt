package com.fenvedex.gestion

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Build
import android.os.IBinder
import java.util.UUID
import java.util.concurrent.Executors
import kotlin.math.abs
import kotlin.math.sqrt

/**
 * La vigilancia: servicio en primer plano que pregunta «¿Estás bien?» cada vigIntervaloMin
 * minutos desde el último OK (y tras vigMovimientoMin minutos sin movimiento), manda los OK y las
 * alarmas al servidor y late mientras dura. AlarmManager lo despierta a su hora.
 *
 * Acciones (enviar): "ok" con su función, "ayuda" y "latido"; tras cada una se revisa el ciclo.
 * Cuando la vigilancia deja de aplicar (Prefs.vigAplica), termina.
 */
class VigilanciaService : Service(), SensorEventListener {

    private lateinit var prefs: Prefs
    private lateinit var api: Api

    /** Las llamadas al servidor, de una en una y fuera del hilo principal. */
    private val red = Executors.newSingleThreadExecutor()
    private var enMarcha = false
    private var ultimoMovimiento = 0L
    private var ultimaAceleracion = 0f

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        prefs = Prefs(this)
        api = Api(this)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        when (intent?.action) {
            "ok" -> ok(intent.getStringExtra("funcion") ?: "pregunta")
            "ayuda" -> alarma("ayuda")
            "latido" -> latido()
        }
        if (!prefs.vigAplica) {
            terminar()
            return START_NOT_STICKY
        }
        if (!enMarcha) iniciar()
        revisar()
        return START_STICKY
    }

    private fun iniciar() {
        enMarcha = true
        ultimoMovimiento = System.currentTimeMillis()
        // Sin OK todavía (sesión nueva), el ciclo cuenta desde ahora.
        if (prefs.ultimoOk == 0L) prefs.ultimoOk = ultimoMovimiento
        val abrir = PendingIntent.getActivity(
            this, 0, Intent(this, MainActivity::class.java), PendingIntent.FLAG_IMMUTABLE,
        )
        startForeground(
            1,
            Notification.Builder(this, "vigilancia")
                .setSmallIcon(R.drawable.ic_notif)
                .setContentTitle(getString(R.string.vigilancia_activa))
                .setContentText(prefs.vigTexto)
                .setContentIntent(abrir)
                .setOngoing(true)
                .build(),
        )
        if (prefs.vigMovimiento) {
            val sm = getSystemService(SENSOR_SERVICE) as SensorManager
            sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
                ?.let { sm.registerListener(this, it, SensorManager.SENSOR_DELAY_NORMAL) }
        }
        enRed { api.vigilanciaIniciar() }
    }

    /** Hace lo que toca ahora (la pregunta, o la alarma si venció) y programa el próximo despertar. */
    private fun revisar() {
        val ahora = System.currentTimeMillis()
        when {
            prefs.alarmaEnCurso -> {}
            prefs.preguntaVence > 0 -> if (ahora >= prefs.preguntaVence) alarma("sin_respuesta")
            ahora >= proximaPregunta(prefs) -> preguntar("pregunta")
            ahora >= sinMovimiento() -> preguntar("movimiento")
        }
        val cuando = when {
            prefs.alarmaEnCurso -> Long.MAX_VALUE
            prefs.preguntaVence > 0 -> prefs.preguntaVence
            else -> minOf(proximaPregunta(prefs), sinMovimiento())
        }.coerceAtMost(ahora + LATIDO_MS)
        val am = getSystemService(ALARM_SERVICE) as AlarmManager
        // Sin el permiso de alarmas exactas (Permisos lo pide), Android despierta cuando puede.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || am.canScheduleExactAlarms()) {
            am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, cuando, despertar())
        } else am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, cuando, despertar())
    }

    private fun sinMovimiento() =
        if (prefs.vigMovimiento) ultimoMovimiento + prefs.vigMovimientoMin * 60_000L else Long.MAX_VALUE

    private fun despertar() = PendingIntent.getService(
        this, 0, Intent(this, VigilanciaService::class.java).setAction("latido"),
        PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
    )

    private fun preguntar(motivo: String) {
        prefs.preguntaVence = System.currentTimeMillis() + prefs.vigRespuestaMin * 60_000L
        mostrar(motivo, "pregunta")
    }

    /** La alarma se guarda antes de nada; después se manda con las demás pendientes. */
    private fun alarma(motivo: String) {
        val alarma = Prefs.AlarmaPendiente(UUID.randomUUID().toString(), motivo, System.currentTimeMillis())
        synchronized(VigilanciaService) { prefs.alarmasPendientes = prefs.alarmasPendientes + alarma }
        prefs.alarmaEnCurso = true
        prefs.preguntaVence = 0L
        avisarCambio()
        mostrar(motivo, "alarma")
        enviarPendientes()
    }

    private fun ok(funcion: String) {
        prefs.ultimoOk = System.currentTimeMillis()
        ultimoMovimiento = prefs.ultimoOk
        (getSystemService(NOTIFICATION_SERVICE) as NotificationManager).cancel(AVISO)
        avisarCambio()
        enRed { api.vigilanciaOk(funcion) }
    }

    private fun latido() {
        enRed { api.vigilanciaLatido() }
        enviarPendientes()
    }

    /** Cada alarma sale de la lista sólo cuando el servidor la confirma; si no, espera al latido. */
    private fun enviarPendientes() = enRed {
        for (a in prefs.alarmasPendientes) {
            if (api.vigilanciaAlarma(a.motivo, a.id, a.cuando).ok) synchronized(VigilanciaService) {
                prefs.alarmasPendientes = prefs.alarmasPendientes.filter { it.id != a.id }
            }
        }
    }

    private fun enRed(llamada: () -> Unit) = red.execute {
        try { llamada() } catch (_: Api.SinRed) { }
    }

    private fun avisarCambio() = sendBroadcast(Intent("com.fenvedex.gestion.ESTADO").setPackage(packageName))

    /** PreguntaActivity: directa con la app en pantalla, y siempre con su aviso a pantalla completa. */
    private fun mostrar(motivo: String, canal: String) {
        val abrir = Intent(this, PreguntaActivity::class.java)
            .putExtra("motivo", motivo)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        if (App.instancia.enPantalla) startActivity(abrir)
        val pantalla = PendingIntent.getActivity(
            this, 1, abrir, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
        val titulo = if (canal == "alarma") "ALARMA ENVIADA" else getString(R.string.estas_bien)
        (getSystemService(NOTIFICATION_SERVICE) as NotificationManager).notify(
            AVISO,
            Notification.Builder(this, canal)
                .setSmallIcon(R.drawable.ic_notif)
                .setContentTitle(titulo)
                .setCategory(Notification.CATEGORY_ALARM)
                .setContentIntent(pantalla)
                .setFullScreenIntent(pantalla, true)
                .build(),
        )
    }

    private fun terminar() {
        if (enMarcha) enRed { api.vigilanciaTerminar() }
        stopSelf()
    }

    override fun onDestroy() {
        (getSystemService(ALARM_SERVICE) as AlarmManager).cancel(despertar())
        (getSystemService(SENSOR_SERVICE) as SensorManager).unregisterListener(this)
        stopForeground(STOP_FOREGROUND_REMOVE)
        red.shutdown()
        super.onDestroy()
    }

    override fun onSensorChanged(e: SensorEvent) {
        val aceleracion = sqrt(e.values[0] * e.values[0] + e.values[1] * e.values[1] + e.values[2] * e.values[2])
        if (abs(aceleracion - ultimaAceleracion) > UMBRAL_MOVIMIENTO) ultimoMovimiento = System.currentTimeMillis()
        ultimaAceleracion = aceleracion
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}

    companion object {
        private const val LATIDO_MS = 5 * 60_000L
        private const val AVISO = 2
        private const val UMBRAL_MOVIMIENTO = 0.5f

        /** La hora de la próxima pregunta: vigIntervaloMin minutos tras el último OK (sin OK aún, desde ahora). */
        fun proximaPregunta(prefs: Prefs) =
            (prefs.ultimoOk.takeIf { it > 0 } ?: System.currentTimeMillis()) + prefs.vigIntervaloMin * 60_000L

        /** Arranca el servicio con una acción ("ok" lleva su función: pregunta, movimiento o tras_alarma). */
        fun enviar(context: Context, accion: String, funcion: String? = null) {
            context.startService(
                Intent(context, VigilanciaService::class.java).setAction(accion).putExtra("funcion", funcion),
            )
        }
    }
}
