/*
 * Checks, without requesting anything, which of up to five system settings the app lacks, and
 * builds a Permiso for each one. Every Permiso carries a key, a title, an explanation for the user
 * and an Intent that opens the matching settings screen. pendientes runs the checks in a fixed
 * order: notifications, overlay, full-screen intents, exact alarms, battery optimisation. The
 * returned list keeps that order. The full-screen check runs only on API 34 and up and the
 * exact-alarm check only on API 31 and up, so older versions never list them. Nothing is cached,
 * and each call queries the system again.
 */
package com.fenvedex.gestion

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import android.provider.Settings

import androidx.core.app.NotificationManagerCompat

/**
 * Los permisos que la app necesita, detectados sin pedir nada: cada uno que falta
 * lleva la pantalla de ajustes donde se concede.
 */
object Permisos {

    /**
     * Holder for one missing setting. clave is a fixed identifier such as "bateria", and ajustes
     * is the Intent a caller can start to open the settings screen where it is granted.
     */
    class Permiso(
        val clave: String,
        val titulo: String,
        val explicacion: String,
        val ajustes: Intent,
    )

    /** Lo que todavía falta. Una lista vacía significa que ya está todo. */
    fun pendientes(context: Context): List<Permiso> {
        val lista = mutableListOf<Permiso>()
        /**
         * Local helper that appends to lista, so each check below only has to decide whether
         * something is missing.
         */
        fun falta(clave: String, titulo: String, explicacion: String, ajustes: Intent) {
            lista.add(Permiso(clave, titulo, explicacion, ajustes))
        }

        /**
         * A "package:" URI naming this app. The overlay, full-screen, exact-alarm and battery
         * screens receive it as data so they open on this app's entry; the notification screen
         * gets the package name as an extra instead.
         */
        val paquete = Uri.parse("package:${context.packageName}")

        // 1) Notificaciones.
        if (!NotificationManagerCompat.from(context).areNotificationsEnabled()) {
            val ajustes = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
            falta(
                "notificaciones",
                "Activar las notificaciones",
                "Sin notificaciones la app no puede avisarte. En la pantalla siguiente activa " +
                    "«Permitir notificaciones».",
                ajustes,
            )
        }

        // 2) Mostrarse por encima de las otras apps.
        if (!Settings.canDrawOverlays(context)) {
            val ajustes = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, paquete)
            falta(
                "sobre_otras",
                "Permitir mostrarse sobre otras apps",
                "Para que la pregunta «¿Estás bien?» aparezca en pantalla aunque estés usando " +
                    "otra aplicación o el móvil esté en el bolsillo. En la pantalla siguiente " +
                    "activa el interruptor de Campo Seguro.",
                ajustes,
            )
        }

        // 3) Pantalla completa (android 14 y siguientes).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // canUseFullScreenIntent exists only from API 34, which is why it sits inside the
            // version check above.
            if (!nm.canUseFullScreenIntent()) {
                val ajustes = Intent(Settings.ACTION_MANAGE_APP_USE_FULL_SCREEN_INTENT, paquete)
                falta(
                    "pantalla_completa",
                    "Permitir avisos a pantalla completa",
                    "Para que la pregunta encienda la pantalla y se vea con el móvil bloqueado. " +
                        "En la pantalla siguiente activa el interruptor.",
                    ajustes,
                )
            }
        }

        // 4) Alarmas y recordatorios exactos (android 12 y siguientes).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val am = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            if (!am.canScheduleExactAlarms()) {
                val ajustes = Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, paquete)
                falta(
                    "alarmas",
                    "Permitir alarmas y recordatorios",
                    "Para que la pregunta salga a su hora exacta. En la pantalla siguiente activa " +
                        "el interruptor.",
                    ajustes,
                )
            }
        }

        // 5) Fuera del ahorro de batería.
        val pm = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        /**
         * Checked on every version, unlike the two checks before it.
         */
        if (!pm.isIgnoringBatteryOptimizations(context.packageName)) {
            val ajustes = Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, paquete)
            falta(
                "bateria",
                "Quitar el ahorro de batería a esta app",
                "Para que Android no «duerma» la app con el móvil en el bolsillo. En la pantalla " +
                    "siguiente elige «Permitir».",
                ajustes,
            )
        }

        /**
         * An empty list means nothing is missing. For example, on API 30 with only notifications
         * disabled and the rest granted, the list holds one entry, "notificaciones", because
         * checks 3 and 4 are skipped there.
         */
        return lista
    }
}
