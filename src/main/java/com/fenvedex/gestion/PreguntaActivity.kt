package com.fenvedex.gestion

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.WindowManager

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.fenvedex.gestion.databinding.ActivityPreguntaBinding

/**
 * La pantalla de la vigilancia: aparece también con el móvil bloqueado.
 *
 * Según el extra 'motivo':
 *   - motivo="pregunta": la pregunta «¿Estás bien?» -> ESTOY BIEN / AYUDA.
 *   - motivo="movimiento": el móvil lleva un rato sin moverse.
 *   - Con una alarma enviada, el botón ESTOY BIEN marca una falsa alarma.
 */
class PreguntaActivity : AppCompatActivity() {

    private lateinit var b: ActivityPreguntaBinding
    private lateinit var prefs: Prefs
    private val handler = Handler(Looper.getMainLooper())

    /** Qué ha traído aquí al trabajador. */
    private var motivo = "pregunta"

    /** Repinta la cuenta atrás cada segundo. */
    private val tick = object : Runnable {
        override fun run() {
            pintar()
            handler.postDelayed(this, 1000)
        }
    }

    /** Cambio de estado avisado por el servicio: se refresca la pantalla. */
    private val receptor = object : BroadcastReceiver() {
        override fun onReceive(c: Context, i: Intent) = pintar()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Que se vea y encienda la pantalla con el teléfono bloqueado.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            // From API 27 these methods replace the window flags used below.
            setShowWhenLocked(true); setTurnScreenOn(true)
        } else {
            @Suppress("DEPRECATION")
            window.addFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
            )
        }
        // Pantalla encendida mientras espera.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        b = ActivityPreguntaBinding.inflate(layoutInflater)
        setContentView(b.root)
        prefs = Prefs(this)
        motivo = intent.getStringExtra("motivo") ?: "pregunta"

        // ESTOY BIEN -> el servicio manda "ok".
        b.bien.setOnClickListener {
            // Si había una ALARMA en curso, la respuesta es su FALSA ALARMA; si no, es
            // la respuesta a la pregunta de vigilancia.
            val funcion = if (prefs.alarmaEnCurso) "tras_alarma" else motivo
            // Clearing the deadline first means any later pintar() finishes instead of showing an
            // expired countdown.
            prefs.preguntaVence = 0L
            // alarmaEnCurso is cleared only for a false-alarm answer. A plain answer leaves it as
            // it was.
            if (funcion == "tras_alarma") prefs.alarmaEnCurso = false
            VigilanciaService.enviar(this, "ok", funcion)
            finish()
        }

        // AYUDA -> el servicio manda el aviso; poco después se repinta la pantalla.
        b.ayuda.setOnClickListener {
            VigilanciaService.enviar(this, "ayuda")
            // The 300 ms delay gives the service time to update prefs before repainting. The state
            // broadcast also repaints.
            handler.postDelayed({ pintar() }, 300)
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // A new intent without motivo keeps the current one.
        motivo = intent.getStringExtra("motivo") ?: motivo
        pintar()
    }

    override fun onResume() {
        super.onResume()
        // Registered in onResume and unregistered in onPause, so each registration has exactly one
        // matching unregister. Not exported: only this app's broadcasts arrive.
        ContextCompat.registerReceiver(
            this, receptor, IntentFilter("com.fenvedex.gestion.ESTADO"),
            ContextCompat.RECEIVER_NOT_EXPORTED,
        )
        // Posting tick paints at once, then every second until onPause removes it.
        handler.post(tick)
    }

    override fun onPause() {
        super.onPause()
        handler.removeCallbacks(tick)
        unregisterReceiver(receptor)
    }

    // Que el botón atrás NO la cierre: sólo vale contestando.
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {}

    private fun pintar() {
        val ahora = System.currentTimeMillis()

        // Modo ALARMA enviada: el botón pasa a ser de falsa alarma.
        if (prefs.alarmaEnCurso) {
            b.titulo.text = "ALARMA ENVIADA"
            b.detalle.text = getString(R.string.alarma_enviada)
            b.cuenta.text = ""
            b.bien.text = getString(R.string.falsa_alarma)
            // AYUDA is disabled while an alarm is already in progress.
            b.ayuda.isEnabled = false
            return
        }

        // This runs after the alarm check, so the alarm screen stays up even though preguntaVence
        // is 0.
        if (prefs.preguntaVence == 0L) {
            finish() // ya no se espera respuesta
            return
        }
        // Example: 95,000 ms left gives 95 s, shown as "1:35". A passed deadline is clamped to
        // "0:00".
        val faltan = ((prefs.preguntaVence - ahora) / 1000).coerceAtLeast(0)

        // Modo MOVIMIENTO.
        if (motivo == "movimiento") {
            b.titulo.text = getString(R.string.estas_bien)
            b.detalle.text = "El móvil lleva un rato sin moverse."
            b.cuenta.text = String.format("%d:%02d", faltan / 60, faltan % 60)
            b.bien.text = getString(R.string.estoy_bien)
            b.ayuda.isEnabled = true
            return
        }

        // PREGUNTA «¿Estás bien?».
        b.titulo.text = getString(R.string.estas_bien)

        // Minutos:segundos que quedan para contestar.
        b.detalle.text = getString(R.string.tiempo_restante, String.format("%d:%02d", faltan / 60, faltan % 60))
        b.cuenta.text = String.format("%d:%02d", faltan / 60, faltan % 60)
        b.bien.text = getString(R.string.estoy_bien)
        b.ayuda.isEnabled = true
    }
}
