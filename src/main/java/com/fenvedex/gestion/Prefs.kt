package com.fenvedex.gestion

import android.content.Context
import android.content.SharedPreferences

/**
 * Lo que la app recuerda entre aperturas: el servidor, quién tiene la sesión y
 * el estado de la vigilancia.
 */
class Prefs(context: Context) {
    private val p = context.getSharedPreferences("gestion_fenvedex", Context.MODE_PRIVATE)

    var servidor: String
        get() = p.getString("servidor", SERVIDOR_POR_DEFECTO) ?: SERVIDOR_POR_DEFECTO
        set(v) = p.edit().putString("servidor", v.trim().trimEnd('/')).apply()

    var usuario: String
        get() = p.getString("usuario", "") ?: ""
        set(v) = p.edit().putString("usuario", v).apply()

    var nombre: String
        get() = p.getString("nombre", "") ?: ""
        set(v) = p.edit().putString("nombre", v).apply()

    var rol: String
        get() = p.getString("rol", "") ?: ""
        set(v) = p.edit().putString("rol", v).apply()

    var sesionActiva: Boolean
        get() = p.getBoolean("sesion_activa", false)
        set(v) = p.edit().putBoolean("sesion_activa", v).apply()

    var vigAplica: Boolean
        get() = p.getBoolean("vig_aplica", false)
        set(v) = p.edit().putBoolean("vig_aplica", v).apply()

    /**
     * Defaults when never set: 30-minute interval, 2 minutes to answer, 10 minutes without
     * movement.
     */
    var vigIntervaloMin: Int
        get() = p.getInt("vig_intervalo", 30)
        set(v) = p.edit().putInt("vig_intervalo", v).apply()

    var vigRespuestaMin: Int
        get() = p.getInt("vig_respuesta", 2)
        set(v) = p.edit().putInt("vig_respuesta", v).apply()

    var vigMovimiento: Boolean
        get() = p.getBoolean("vig_movimiento", false)
        set(v) = p.edit().putBoolean("vig_movimiento", v).apply()

    var vigMovimientoMin: Int
        get() = p.getInt("vig_movimiento_min", 10)
        set(v) = p.edit().putInt("vig_movimiento_min", v).apply()

    var vigTexto: String
        get() = p.getString("vig_texto", "") ?: ""
        set(v) = p.edit().putString("vig_texto", v).apply()

    var centro: String
        get() = p.getString("centro", "") ?: ""
        set(v) = p.edit().putString("centro", v).apply()

    var proximoCambio: Long
        get() = p.getLong("proximo_cambio", 0L)
        set(v) = p.edit().putLong("proximo_cambio", v).apply()

    var arranque: Boolean
        get() = p.getBoolean("arranque", false)
        set(v) = p.edit().putBoolean("arranque", v).apply()

    /** Momento (ms) del último OK. */
    var ultimoOk: Long
        get() = p.getLong("ultimo_ok", 0L)
        set(v) = p.edit().putLong("ultimo_ok", v).apply()

    /** Instante (epoch ms) hasta el que se puede contestar la pregunta abierta. 0 = no hay. */
    var preguntaVence: Long
        get() = p.getLong("pregunta_vence", 0L)
        set(v) = p.edit().putLong("pregunta_vence", v).apply()

    /** Hay una ALARMA enviada y la pantalla espera a que se pulse ESTOY BIEN. */
    var alarmaEnCurso: Boolean
        get() = p.getBoolean("alarma_en_curso", false)
        set(v) = p.edit().putBoolean("alarma_en_curso", v).apply()

    /** Si ya se ha pedido la excepción de batería. */
    var bateriaPedida: Boolean
        get() = p.getBoolean("bateria_pedida", false)
        set(v) = p.edit().putBoolean("bateria_pedida", v).apply()

    /**
     * Envíos pendientes de confirmar por el servidor, guardados en disco.
     * Formato de una línea: "id|motivo|cuando".
     */
    var alarmasPendientes: List<AlarmaPendiente>
        get() = (p.getString("alarmas_pendientes", "") ?: "")
            .lines()
            .mapNotNull { linea ->
                val partes = linea.split("|")
                // A line whose split does not give exactly three parts is dropped. An id or motivo
                // containing '|' or a newline loses its entry. An empty stored string yields one
                // empty line, which is dropped, so the result is an empty list.
                if (partes.size == 3)
                    // An unreadable cuando becomes 0 instead of dropping the entry.
                    AlarmaPendiente(
                        id = partes[0],
                        motivo = partes[1],
                        cuando = partes[2].toLongOrNull() ?: 0L,
                    )
                else null
            }
        set(v) {
            // Entries are joined with '\n', the same separator lines() splits on when reading.
            val texto = v.joinToString("\n") { "${it.id}|${it.motivo}|${it.cuando}" }
            // commit() no apply(): que el dato quede escrito antes de seguir.
            p.edit().putString("alarmas_pendientes", texto).commit()
        }

    /** Un evento que la app todavía tiene en la mano y el servidor debe confirmar. */
    class AlarmaPendiente(val id: String, val motivo: String, val cuando: Long)

    /**
     * This clears only the session and vigilance state. servidor, usuario, nombre, rol, the
     * intervals and alarmasPendientes survive. apply() writes asynchronously.
     */
    fun cerrarSesion() = p.edit()
        .putBoolean("sesion_activa", false)
        .putBoolean("vig_aplica", false)
        .putLong("ultimo_ok", 0L)
        .putLong("pregunta_vence", 0L)
        .putBoolean("alarma_en_curso", false)
        .apply()

    companion object {
        const val SERVIDOR_POR_DEFECTO = "https://app.campo-seguro.example"
    }
}
