/*
 * Sets up the process when it starts. It publishes itself through instancia, creates the
 * notification channels and counts activities between start and stop. enPantalla reads that count
 * to tell whether any screen is visible.
 */
package com.fenvedex.gestion

import android.app.Activity
import android.app.Application
import android.os.Bundle

/** Punto de entrada: crea los canales de notificación al arrancar e informa de si hay pantalla visible. */
class App : Application() {

    /**
     * When moving between activities, the next one starts before the previous one stops, so the
     * count goes 1, 2, 1 and does not fall to zero in between.
     */
    var activitiesVisibles = 0
        private set
    val enPantalla get() = activitiesVisibles > 0

    override fun onCreate() {
        super.onCreate()
        // Set first in onCreate. Reading instancia before this point throws
        // UninitializedPropertyAccessException.
        instancia = this
        Notificaciones.crearCanales(this)
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityStarted(activity: Activity) { activitiesVisibles++ }
            override fun onActivityStopped(activity: Activity) { activitiesVisibles-- }
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }

    companion object {
        lateinit var instancia: App
            private set
    }
}
