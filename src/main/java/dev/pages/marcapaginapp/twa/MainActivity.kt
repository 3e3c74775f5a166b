/* Shows the web app at a notification's url, hands it FCM tokens and makes the channels. */
package dev.pages.marcapaginapp.twa

import android.Manifest
import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.webkit.WebView
import org.json.JSONObject
import java.net.URI

/**
 * Keeps one WebView as the whole screen, and the companion's `actual` points at the live instance
 * so other components can reach it.
 */
class MainActivity : Activity() {

    private lateinit var web: WebView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        web = WebView(this).apply { settings.javaScriptEnabled = true }
        setContentView(web)
        // Set before the first load so a token arriving during startup already finds this
        // instance; `onDestroy` clears it only if it still points here, so an older activity being
        // destroyed cannot clear a newer one.
        actual = this
        crearCanales(this)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requestPermissions(arrayOf(Manifest.permission.POST_NOTIFICATIONS), 0)
        }
        abrir(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        abrir(intent)
    }

    override fun onDestroy() {
        if (actual === this) actual = null
        super.onDestroy()
    }

    private fun abrir(i: Intent) = web.loadUrl(URI(INICIO).resolve(i.getStringExtra("url") ?: INICIO).toString())

    // PushService llama desde otro hilo
    fun nuevoToken(token: String) = runOnUiThread {
        // JSONObject.quote turns the token into a JS string literal with quotes escaped, so t"1 is
        // passed as "t\"1".
        web.evaluateJavascript("nuevoToken(${JSONObject.quote(token)})", null)
    }

    companion object {
        private const val INICIO = "https://marcapaginapp.pages.dev/"
        var actual: MainActivity? = null

        fun crearCanales(context: Context) {
            // Channels exist only from API 26, so older devices skip this entirely.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
            context.getSystemService(NotificationManager::class.java)?.createNotificationChannels(
                listOf("mensajes", "anuncios").map {
                    // Each channel uses the same string as both id and visible name.
                    NotificationChannel(it, it, NotificationManager.IMPORTANCE_HIGH)
                }
            )
        }
    }
}
