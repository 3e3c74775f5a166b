/*
 * Robolectric tests that feed data bundles to PushService and check the notification it posts, its
 * channel, and the MainActivity intent behind it. They also check that MainActivity loads the
 * right URL and passes new tokens into the page. `recibir` optionally grants the notification
 * permission before delivering a message. `aviso` flattens a notification into one
 * "channel|title|text|activity+url" string, so each test compares a single value.
 */
package dev.pages.marcapaginapp.twa

import android.app.NotificationManager
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import android.webkit.WebView
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    private val sitio = "https://marcapaginapp.pages.dev/"
    private val avisos = shadowOf(app.getSystemService(NotificationManager::class.java))

    private fun recibir(vararg d: Pair<String, String>, permiso: Boolean = true) {
        if (permiso) shadowOf(app).grantPermissions("android.permission.POST_NOTIFICATIONS")
        val b = Bundle().apply { d.forEach { (k, v) -> putString(k, v) } }
        Robolectric.setupService(PushService::class.java).onMessageReceived(RemoteMessage(b))
    }

    /**
     * Looks up the notification posted with this tag and id 1.
     */
    private fun aviso(tag: String) = avisos.getNotification(tag, 1).run {
        val i = shadowOf(contentIntent).savedIntent
        "$channelId|${extras.get("android.title")}|${extras.get("android.text")}|${i.component!!.shortClassName}${i.getStringExtra("url")}"
    }

    private fun abrir(url: String? = null) = Robolectric.buildActivity(MainActivity::class.java,
        Intent(app, MainActivity::class.java).putExtra("url", url)).setup()

    /**
     * The WebView is the only child that setContentView put under the content frame.
     */
    private fun pagina(a: MainActivity) = shadowOf(a.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as WebView)

    @Test fun mensajeAbreMainActivityEnSuUrl() {
        recibir("title" to "Hola", "body" to "Nuevo", "tag" to "chat", "url" to "./#chat")
        assertEquals("mensajes|Hola|Nuevo|.MainActivity./#chat", aviso("chat"))
    }

    @Test fun respaldosAnunciosYMismoTag() {
        // With only "gcm.n." keys, the expected title and text come from those keys; the tag
        // "anuncio" selects the anuncios channel, and the url falls back to "./#mensajes".
        recibir("gcm.n.e" to "1", "gcm.n.title" to "FCM", "gcm.n.body" to "C", "tag" to "anuncio")
        assertEquals("anuncios|FCM|C|.MainActivity./#mensajes", aviso("anuncio"))
        // A second message with the same tag must replace the first rather than add one, using the
        // default title and text.
        recibir("tag" to "anuncio")
        assertEquals(1, avisos.size())
        assertEquals("anuncios|Marcapaginapp|Tienes mensajes nuevos de tus amigos|.MainActivity./#mensajes", aviso("anuncio"))
    }

    @Test fun sinPermisoNoMuestraNadaPeroCreaLosCanales() {
        // Without the permission nothing is posted, yet both channels must still exist.
        recibir(permiso = false)
        assertEquals(0, avisos.size())
        assertEquals(setOf("mensajes", "anuncios"), avisos.notificationChannels.map { it.id }.toSet())
    }

    @Test fun mainActivityAbreLaUrl() {
        assertEquals("$sitio#mensajes", pagina(abrir("./#mensajes").get()).lastLoadedUrl)
        // Starting the activity by itself must create both channels.
        assertEquals(2, avisos.notificationChannels.size)
        val a = abrir()
        val web = pagina(a.get())
        assertEquals(sitio, web.lastLoadedUrl)
        // A new intent reuses the same WebView, so `lastLoadedUrl` changes on the already shadowed
        // view.
        a.newIntent(Intent().putExtra("url", "#anuncios"))
        // A fresh PushService must reach the running activity through `actual`, and the quote in
        // the token must arrive escaped.
        PushService().onNewToken("t\"1")
        assertEquals("$sitio#anuncios", web.lastLoadedUrl)
        assertEquals("nuevoToken(\"t\\\"1\")", web.lastEvaluatedJavascript)
    }
}
