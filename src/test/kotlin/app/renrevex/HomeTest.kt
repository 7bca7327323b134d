/*
 * Opens Home on a saved session and checks the Home cards, the guardian code, and switching the
 * VPN on and off. Switching on asks for consent once, then for Android's VPN permission, which
 * permitirVpn grants through the activity shadow. Each start or stop is read back as the action of
 * the next RenrevexVpn service started.
 */
package app.renrevex

import android.app.Activity
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextReplacement
import app.renrevex.stubs.Servidor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Home with a saved session (jobs 1, 6 and 9). */
@RunWith(RobolectricTestRunner::class)
class HomeTest : TelaTeste() {
    override fun antesDeAbrir() {
        sessaoNova()
        Api.heartbeat(true, token) // a device and a history event for the Home cards
    }

    /**
     * Returns the action of the next started service when it is RenrevexVpn, else null; each call
     * consumes one entry from the started-service queue.
     */
    private fun proximaAcaoDaVpn() = shadowOf(app).nextStartedService?.takeIf { it.component?.className == RenrevexVpn::class.java.name }?.action

    /** Android asks for the VPN permission (VpnService.prepare); the user allows it. */
    private fun permitirVpn() {
        compose.waitForIdle()
        val atividade = shadowOf(compose.activity)
        // The permission request is the next activity started for result, and answering it with
        // RESULT_OK acts as the user allowing the VPN.
        val pedido = atividade.nextStartedActivityForResult
        atividade.receiveResult(pedido.intent, Activity.RESULT_OK, null)
        esperar("Desativar proteção")
        assertEquals(RenrevexVpn.ACTION_START, proximaAcaoDaVpn())
    }

    @Test
    fun sessaoSalvaAbreAHomeEGeraOCodigoDoGuardiao() {
        esperar("Ative seu teste grátis") // written after the rest of /me
        compose.onNodeWithText("Convidar meu cônjuge").assertExists()
        esperar("Celular de Ana")
        compose.onNodeWithText("Ana ativou a proteção.").assertExists()
        // The DNS id saved in Sessao must equal the one the server holds for the household.
        assertEquals(Servidor.conta(email)!!.casa.dnsId, Sessao.dnsId)
        tocar("Convidar meu cônjuge")
        digitar("Nome", "Bia")
        tocar("Gerar código")
        esperar("Compartilhar código")
        compose.onNodeWithText(Servidor.conta(email)!!.casa.codigoPareamento!!).assertExists()
    }

    @Test
    fun ligarPedeConsentimentoUmaVezEIniciaAVpn() {
        esperar("Ativar proteção")
        tocar("Ativar proteção")
        // Declining consent starts no VPN service.
        tocar("Agora não")
        assertNull(proximaAcaoDaVpn())
        tocar("Ativar proteção")
        esperar("Concordo e quero ligar") // the dialog opens again just after the first one closed
        tocar("Concordo e quero ligar")
        permitirVpn()
        // The server learns the protected state asynchronously, so the test polls it for up to 5
        // s.
        compose.waitUntil(5000) { Servidor.conta(email)!!.protegido == true }
        // Without a PIN it switches off at once; switching on again asks no consent.
        tocar("Desativar proteção")
        assertEquals(RenrevexVpn.ACTION_STOP, proximaAcaoDaVpn())
        tocar("Ativar proteção")
        permitirVpn()
    }

    @Test
    fun desligarComPinRecusaOErradoEParaComOCerto() {
        Api.definirPin("4321", token)
        esperar("Convidar meu cônjuge") // /me has answered: temPin is known
        tocar("Ativar proteção")
        tocar("Concordo e quero ligar")
        permitirVpn()
        tocar("Desativar proteção")
        // A wrong PIN is refused and sends no stop action; replacing the masked field with the
        // right PIN then stops the VPN.
        digitar("••••", "1234")
        tocar("Confirmar e desligar")
        esperar("Senha do guardião incorreta.")
        assertNull(proximaAcaoDaVpn())
        compose.onNode(hasSetTextAction() and hasText("•", substring = true)).performTextReplacement("4321")
        tocar("Confirmar e desligar")
        esperar("Ativar proteção")
        assertEquals(RenrevexVpn.ACTION_STOP, proximaAcaoDaVpn())
    }
}
