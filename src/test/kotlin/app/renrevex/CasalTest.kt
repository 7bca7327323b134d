/*
 * Exercises the couple features from Home on a saved session for Rui. The server's state is often
 * changed by API or through Servidor, then a screen is reopened to see the change. Switching
 * Sessao.salvar between two tokens lets one activity play both spouses' phones.
 */
package app.renrevex

import androidx.compose.ui.test.onNodeWithText
import app.renrevex.stubs.Servidor
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Journey, notices, couple invite and hard moment (jobs 10 to 13), from Home. */
@RunWith(RobolectricTestRunner::class)
class CasalTest : TelaTeste() {
    override fun antesDeAbrir() = sessaoNova("Rui")

    /** The spouse enters with the household code; returns the spouse's token. */
    private fun conjugeEntra(): String {
        // The titular's token creates the guardian code, and Api.parear redeems it with a fresh
        // e-mail, so the spouse joins without the UI.
        val codigo = Api.gerarCodigoGuardiao("Bia", token).corpo.getString("codigoPareamento")
        return Api.parear(codigo, "bia${System.nanoTime()}@teste.example", "segredo2").corpo.getString("token")
    }

    private fun abrir(item: String) {
        // Leaves the current screen and opens item again from the previous one; the tests call
        // this after changing data behind the UI.
        tocar("Voltar")
        esperar(item)
        tocar(item)
    }

    @Test
    fun jornadaMostraOsDiasERecaidaZera() {
        // Moving the journey start 10 days back gives a count of 10; the next milestone is 21, so
        // 21 − 10 = 11 days remain.
        Servidor.voltarJornada(email, 10)
        esperar("Jornada")
        tocar("Jornada")
        esperar("Faltam 11 dias para o próximo marco (21). Um dia de cada vez.")
        compose.onNodeWithText("10").assertExists()
        tocar("Registrar uma recaída")
        // Dismissing the relapse dialog with Agora não leaves the count at 10.
        tocar("Agora não")
        compose.onNodeWithText("10").assertExists()
        tocar("Registrar uma recaída")
        tocar("Recomeçar")
        // After Recomeçar the count is 0 and the next milestone is 7, so 7 − 0 = 7 days remain.
        esperar("Faltam 7 dias para o próximo marco (7). Um dia de cada vez.")
        compose.onNodeWithText("0").assertExists()
    }

    @Test
    fun avisosVazioListaEMarcaComoLida() {
        esperar("Avisos")
        tocar("Avisos")
        esperar("Nenhum aviso por aqui agora.")
        conjugeEntra()
        abrir("Avisos")
        esperar("Seu cônjuge entrou")
        compose.onNodeWithText("Novo").assertExists()
        tocar("Marcar como lida")
        // The Novo badge goes away asynchronously, so the test waits up to 5 s for it, and the
        // notice itself must stay listed.
        compose.waitUntil(5000) { compose.onAllNodes(androidx.compose.ui.test.hasText("Novo")).fetchSemanticsNodes().isEmpty() }
        compose.onNodeWithText("Marcar como lida").assertDoesNotExist()
        compose.onNodeWithText("Seu cônjuge entrou").assertExists()
    }

    @Test
    fun conviteEnviadoEAceitoComHorario() {
        esperar("Abrir convite")
        tocar("Abrir convite")
        tocar("Convidar para uma noite a sós")
        // Until a spouse has joined, sending the invite is refused with this message.
        esperar("Seu cônjuge precisa entrar na conta primeiro.")
        val tokenConjuge = conjugeEntra()
        tocar("Convidar para uma noite a sós")
        esperar("Convite enviado. Aguardando a resposta do seu cônjuge.")
        compose.onNodeWithText("Convite enviado!").assertExists()
        // The spouse's phone.
        Sessao.salvar(app, tokenConjuge, "ela")
        abrir("Abrir convite")
        // The heading is matched in upper case, the way the screen shows it.
        esperar("Seu cônjuge te convidou".uppercase())
        digitar("ex: sexta à noite", "sábado 20h")
        tocar("Aceitar")
        esperar("Combinado!")
        esperar("Encontro marcado: sábado 20h")
        // Back on the phone that invited.
        Sessao.salvar(app, token, "ele")
        abrir("Abrir convite")
        esperar("Seu cônjuge topou! Encontro: sábado 20h")
    }

    @Test
    fun momentoDificilChamaOConjugeNoConvite() {
        esperar("Preciso de ajuda agora")
        tocar("Preciso de ajuda agora")
        esperar("Você não está sozinho nesta luta")
        compose.onNodeWithText("UMA ORAÇÃO").assertExists()
        tocar("Chamar meu cônjuge")
        esperar("Reencontro, não escape")
        esperar("Convidar para uma noite a sós")
    }
}
