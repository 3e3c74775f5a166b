/*
 * Turns incoming FCM messages into notifications that reopen MainActivity at a given URL, and
 * passes refreshed tokens to the running MainActivity. Each message's fields come from its data
 * map first, then the FCM notification block, then fixed texts; channels are ensured before
 * posting, and nothing is shown on Android 13+ without notification permission.
 */
package dev.pages.marcapaginapp.twa

import android.Manifest
import android.app.PendingIntent
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

/**
 * Notificaciones push vía FCM.
 *
 * Toma title/body/tag/url de `data`; si faltan título o cuerpo, usa los de la
 * `notification` FCM y, en último caso, textos por defecto.
 */
class PushService : FirebaseMessagingService() {

    /**
     * When MainActivity.actual is null the token is not handed on here.
     */
    override fun onNewToken(token: String) {
        MainActivity.actual?.nuevoToken(token)
    }

    override fun onMessageReceived(m: RemoteMessage) {
        val datos = m.data
        val titulo = datos["title"] ?: m.notification?.title ?: "Marcapaginapp"
        val cuerpo = datos["body"]
            ?: m.notification?.body
            ?: "Tienes mensajes nuevos de tus amigos"
        // The tag picks the channel and the replacement slot: "anuncio" goes to channel
        // "anuncios", while a missing tag becomes "mensajes" on channel "mensajes".
        val tag = datos["tag"] ?: "mensajes"
        val url = datos["url"] ?: "./#mensajes"
        // el tag "anuncio" usa el canal de anuncios; el resto, mensajes
        val canal = if (tag == "anuncio") "anuncios" else "mensajes"
        // Runs before posting because, from Android 8 on, a notification sent to a channel that
        // does not exist is not shown.
        MainActivity.crearCanales(this)
        // Android 13+: sin el permiso no se puede mostrar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
            != PackageManager.PERMISSION_GRANTED
        ) return

        // The request code comes from the tag, so messages with the same tag share one
        // PendingIntent, and FLAG_UPDATE_CURRENT makes it carry the newest url.
        val abrir = PendingIntent.getActivity(
            this, tag.hashCode(),
            Intent(this, MainActivity::class.java)
                .putExtra("url", url)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
        val notif = NotificationCompat.Builder(this, canal)
            .setSmallIcon(R.drawable.ic_stat)
            .setColor(ContextCompat.getColor(this, R.color.brand))
            .setContentTitle(titulo)
            .setContentText(cuerpo)
            .setStyle(NotificationCompat.BigTextStyle().bigText(cuerpo))
            .setAutoCancel(true)
            .setContentIntent(abrir)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .build()
        // mismo tag: la nueva notificación reemplaza a la anterior
        NotificationManagerCompat.from(this).notify(tag, 1, notif)
    }
}
