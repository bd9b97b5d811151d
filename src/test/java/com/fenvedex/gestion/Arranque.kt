/*
 * Follows the launch path step by step. It builds the launcher activity and, while the current one
 * is finishing, builds the next activity it started. It can fill and submit the login form, then
 * pumps the main looper. It prints the visible views and any open dialog, and renders the window
 * into a PNG.
 */
package com.fenvedex.gestion

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/**
 * El arranque de la app en su anfitrión, Robolectric, como lo hace Android: App y la actividad
 * lanzadora del manifiesto, y las que ésta abra. Imprime lo que muestra la pantalla y guarda su
 * imagen en target/pantalla.png. Con -Dservidor, -Dusuario y -Dcontrasena se escribe en el login,
 * como haría el trabajador. No es un test: sólo corre con -Dtest=Arranque.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Arranque {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Builds the activity named by the intent's component and runs its full setup. A null intent
     * gives null, which ends the chain of redirects.
     */
    private fun abrir(intent: android.content.Intent?): Activity? = intent?.let {
        Robolectric.buildActivity(Class.forName(it.component!!.className).asSubclass(Activity::class.java), it)
            .setup().get()
    }

    @Test
    fun arrancar() {
        var pantalla = abrir(app.packageManager.getLaunchIntentForPackage(app.packageName))!!
        // Without a session MainActivity finishes at once, so the loop moves on to LoginActivity.
        // It stops as soon as nothing further was started.
        while (pantalla.isFinishing) pantalla = abrir(shadowOf(app).nextStartedActivity) ?: break
        val usuario = System.getProperty("usuario")
        if (pantalla is LoginActivity && usuario != null) {
            pantalla.findViewById<View>(R.id.cambiar_servidor)!!.performClick()
            pantalla.findViewById<EditText>(R.id.servidor)!!.setText(System.getProperty("servidor"))
            pantalla.findViewById<EditText>(R.id.usuario)!!.setText(usuario)
            pantalla.findViewById<EditText>(R.id.contrasena)!!.setText(System.getProperty("contrasena"))
            pantalla.findViewById<View>(R.id.entrar)!!.performClick()
            val login = pantalla
            // The login runs on its own thread, so the looper is pumped until the activity
            // finishes on success or the error text fills in on failure.
            esperar { login.isFinishing || login.findViewById<TextView>(R.id.error)!!.text.isNotEmpty() }
            // On failure nothing was started, and the login screen stays as the current one.
            pantalla = abrir(shadowOf(app).nextStartedActivity) ?: pantalla
        }
        // Fifty rounds of 20 ms give about one second for MainActivity's background estado call to
        // post its result before the capture.
        repeat(50) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) } // la respuesta de /estado

        println("== ${pantalla.javaClass.simpleName}")
        imprimir(pantalla.window.decorView)
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let {
            println("== diálogo")
            imprimir(it.window!!.decorView)
        }
        val raiz = pantalla.window.decorView
        // The bitmap takes the decor view's laid-out width and height.
        val imagen = Bitmap.createBitmap(raiz.width, raiz.height, Bitmap.Config.ARGB_8888)
        raiz.draw(Canvas(imagen))
        File("target/pantalla.png").outputStream().use { imagen.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== imagen: target/pantalla.png")
    }

    private fun imprimir(v: View) {
        // An unset id, or one with no resource entry, falls back to a generic label.
        val id = if (v.id > 0) runCatching { v.resources.getResourceEntryName(v.id) }.getOrNull() else null
        when {
            v is WebView -> println("${id ?: "web"}: ${shadowOf(v).lastLoadedUrl}")
            // Empty fields are still printed when they have a hint, shown in brackets. Hidden text
            // views and hidden groups, with all their children, are skipped.
            v is TextView && (v.text.isNotEmpty() || v.hint != null) && v.visibility == View.VISIBLE ->
                println("${id ?: "texto"}: ${v.text.ifEmpty { "[${v.hint}]" }}")
            v is ViewGroup && v.visibility == View.VISIBLE -> for (i in 0 until v.childCount) imprimir(v.getChildAt(i))
        }
    }
}
