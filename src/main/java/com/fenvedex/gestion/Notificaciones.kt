package com.fenvedex.gestion

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context

/** Los canales de notificación de la app; el id de cada canal es el que usa VigilanciaService. */
object Notificaciones {

    fun crearCanales(context: Context) {
        val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // La alarma y la pregunta suenan y salen en pantalla; la vigilancia en marcha va callada.
        for ((id, nombre, importancia) in listOf(
            Triple("alarma", R.string.canal_alarma, NotificationManager.IMPORTANCE_HIGH),
            Triple("avisos", R.string.canal_avisos, NotificationManager.IMPORTANCE_DEFAULT),
            Triple("pregunta", R.string.canal_pregunta, NotificationManager.IMPORTANCE_HIGH),
            Triple("vigilancia", R.string.canal_vigilancia, NotificationManager.IMPORTANCE_LOW),
        )) nm.createNotificationChannel(NotificationChannel(id, context.getString(nombre), importancia))
    }
}
