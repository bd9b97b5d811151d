/*
 * Checks that, once the application exists under Robolectric, exactly four notification channels
 * are registered with their names, and that the vigilancia channel has low importance.
 */
package com.fenvedex.gestion

import android.app.NotificationManager
import android.content.Context
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppTest {
    @Test
    fun alArrancarCreaLosCuatroCanales() {
        val app = RuntimeEnvironment.getApplication() as App
        val nm = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The comparison is on an id-to-name map, so a missing or extra channel fails the test
        // just as a wrong name does.
        val canales = nm.notificationChannels.associate { it.id to it.name.toString() }
        assertEquals(
            mapOf(
                "alarma" to app.getString(R.string.canal_alarma),
                "avisos" to app.getString(R.string.canal_avisos),
                "pregunta" to app.getString(R.string.canal_pregunta),
                "vigilancia" to app.getString(R.string.canal_vigilancia),
            ),
            canales,
        )
        assertEquals(NotificationManager.IMPORTANCE_LOW, nm.getNotificationChannel("vigilancia").importance)
    }
}
