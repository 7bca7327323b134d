/*
 * Drives RenrevexFirebaseService directly, with no activity. A data message with both titulo and
 * corpo must post one notification on CANAL_AVISOS, and one without corpo must post none. A new
 * push token must reach the server for the saved session. Notifications are read back through the
 * NotificationManager shadow.
 */
package app.renrevex

import android.Manifest
import android.app.Application
import android.app.NotificationManager
import androidx.test.core.app.ApplicationProvider
import app.renrevex.stubs.Servidor
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Push (job 19): messages become notifications; a new token is registered with the server. */
@RunWith(RobolectricTestRunner::class)
class PushTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val servico = Robolectric.setupService(RenrevexFirebaseService::class.java)
    private fun avisos() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

    @Test
    fun mensagemComCorpoViraNotificacaoESemCorpoNao() {
        // Permission and channel are set up first, so an absent notification can only mean the
        // message was dropped for lacking corpo.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        criarCanalNotif(app)
        servico.onMessageReceived(RemoteMessage.Builder("1@fcm.googleapis.com").addData("titulo", "Proteção desligada").build())
        assertEquals(0, avisos().size)
        servico.onMessageReceived(RemoteMessage.Builder("1@fcm.googleapis.com")
            .addData("titulo", "Proteção desligada").addData("corpo", "A proteção de Rui foi desligada.").build())
        val n = avisos().single()
        assertEquals("Proteção desligada", shadowOf(n).contentTitle)
        assertEquals("A proteção de Rui foi desligada.", shadowOf(n).contentText)
        assertEquals(CANAL_AVISOS, n.channelId)
        assertEquals(R.drawable.ic_notificacao, n.smallIcon.resId)
    }

    @Test
    fun novoTokenComSessaoChegaAoServidor() {
        Servidor.iniciar()
        val email = "push${System.nanoTime()}@teste.example"
        Sessao.salvar(app, Api.signup("Ana", email, "segredo1", "ela").corpo.getString("token"))
        servico.onNewToken("fcm-123")
        // The token is sent off the test thread, so the test polls the server every 20 ms for up
        // to 5 s before asserting.
        val fim = System.currentTimeMillis() + 5000
        while (Servidor.conta(email)!!.pushToken == null && System.currentTimeMillis() < fim) Thread.sleep(20)
        assertEquals("fcm-123", Servidor.conta(email)!!.pushToken)
    }
}
