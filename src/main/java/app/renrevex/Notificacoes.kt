/*
 * Sets up push alerts: creates a high-importance channel, keeps the push token in private
 * preferences, sends it to the server once a session token exists, schedules a periodic check that
 * runs only when online, and posts alerts on that channel. salvarFcmToken must run before
 * registrarTokenPush has anything to send.
 */
package app.renrevex

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import java.util.concurrent.TimeUnit

/**
 * Both criarCanalNotif and notificar use this id, so changing it in one place alone breaks
 * delivery.
 */
const val CANAL_AVISOS = "renrevex_avisos"

/** Canal de alertas. */
fun criarCanalNotif(ctx: Context) {
    val canal = NotificationChannel(
        CANAL_AVISOS,
        "Avisos do Aliança",
        NotificationManager.IMPORTANCE_HIGH
    ).apply {
        description = "Alertas de proteção e recados do casal"
    }
    ctx.getSystemService(NotificationManager::class.java).createNotificationChannel(canal)
}

fun salvarFcmToken(ctx: Context, token: String) {
    ctx.getSharedPreferences("renrevex_notif", Context.MODE_PRIVATE)
        .edit().putString("fcm", token).apply()
}

/** Envia o token de push para o servidor. Best-effort. */
fun registrarTokenPush(ctx: Context) {
    // With no saved push token, nothing is sent.
    val fcm = ctx.getSharedPreferences("renrevex_notif", Context.MODE_PRIVATE)
        .getString("fcm", null) ?: return
    Sessao.carregar(ctx)
    val t = Sessao.token ?: return
    // Runs off the calling thread, and runCatching drops any failure without retrying.
    Thread { runCatching { Api.registrarPushToken(fcm, t) } }.start()
}

/** Verificação periódica, só com rede disponível. */
fun agendarVerificacao(ctx: Context) {
    // Fifteen minutes is the shortest periodic interval WorkManager accepts.
    val req = PeriodicWorkRequestBuilder<VerificadorWorker>(15, TimeUnit.MINUTES)
        .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
        .build()
    // KEEP leaves an already scheduled job untouched, so repeated calls do not restart its timer.
    WorkManager.getInstance(ctx).enqueueUniquePeriodicWork(
        "renrevex_check",
        ExistingPeriodicWorkPolicy.KEEP,
        req
    )
}

/** Mostra uma notificação de alerta. */
fun notificar(ctx: Context, titulo: String, corpo: String, id: Int) {
    val n = NotificationCompat.Builder(ctx, CANAL_AVISOS)
        .setSmallIcon(R.drawable.ic_notificacao)
        .setColor(0xFF7A9A82.toInt())
        .setContentTitle(titulo.ifBlank { "Aliança" })
        .setContentText(corpo)
        .setStyle(NotificationCompat.BigTextStyle().bigText(corpo))
        .setPriority(NotificationCompat.PRIORITY_HIGH)
        .setAutoCancel(true)
        .build()
    // notify throws SecurityException when notification permission is missing.
    try {
        NotificationManagerCompat.from(ctx).notify(id, n)
    } catch (_: SecurityException) {
        // sem permissão de notificação — segue sem mostrar
    }
}
