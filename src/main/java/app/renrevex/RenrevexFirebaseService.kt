/*
 * Handles push-messaging callbacks: a refreshed token is passed to salvarFcmToken and then
 * registrarTokenPush, and an incoming message with a non-empty body is shown through notificar.
 */
package app.renrevex

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

/** Recebe mensagens push (FCM) e exibe como notificação nativa. */
class RenrevexFirebaseService : FirebaseMessagingService() {
    override fun onNewToken(token: String) {
        salvarFcmToken(applicationContext, token)
        registrarTokenPush(applicationContext)
    }

    override fun onMessageReceived(msg: RemoteMessage) {
        // Title and body are taken first from the notification payload, then from the data keys
        // "titulo" and "corpo"; a message whose body resolves to empty is dropped.
        val titulo = msg.notification?.title ?: msg.data["titulo"] ?: "Aliança"
        val corpo = msg.notification?.body ?: msg.data["corpo"] ?: ""
        if (corpo.isNotEmpty()) {
            // The notification ID is the current time truncated to Int, so it is usually distinct
            // per message and may be negative.
            notificar(applicationContext, titulo, corpo, System.currentTimeMillis().toInt())
        }
    }
}
