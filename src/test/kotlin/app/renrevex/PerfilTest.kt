/*
 * Covers the Profile, support and legal screens from Home on a saved session whose subscription
 * Servidor marks paid, so the profile shows the active monthly plan. Several tests set a PIN by
 * API before opening the profile, then show that a wrong PIN is refused and the right one
 * accepted. Each test reaches the profile through abrirPerfil. After a change made outside the UI,
 * the test leaves with Voltar and opens the profile again.
 */
package app.renrevex

import android.app.admin.DevicePolicyManager
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Intent
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextReplacement
import app.renrevex.stubs.Servidor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Profile, support and legal screens (jobs 16 to 18), reached from Home. */
@RunWith(RobolectricTestRunner::class)
class PerfilTest : TelaTeste() {
    override fun antesDeAbrir() {
        sessaoNova()
        Servidor.marcarPago(email)
    }

    private fun abrirPerfil() {
        esperar("Perfil")
        tocar("Perfil")
        esperar("Plano mensal · ativa")
    }

    private fun trocarTexto(placeholder: String, valor: String) =
        compose.onAllNodes(hasSetTextAction() and hasText(placeholder, substring = true))[0].performTextReplacement(valor)

    @Test
    fun pinDefinidoNaoSeTrocaEFilhoTemIdadeSoEmDigitos() {
        abrirPerfil()
        digitar("••••", "1234")
        tocar("Salvar PIN")
        esperar("PIN salvo.")
        // Once the PIN is saved, the save button disappears and the server refuses a second PIN
        // with the support message.
        esperar("PIN definido. Ele libera a desativação e a saída da conta. O reset é só pelo suporte.")
        compose.onNodeWithText("Salvar PIN").assertDoesNotExist()
        assertEquals("O PIN já foi definido. Para trocar, fale com o suporte.", Api.definirPin("9999", token).erro)
        tocar("Adicionar filho")
        digitar("Nome", "Davi")
        // The test expects 12 anos from 1a2b3, so letters are dropped and only the first two
        // digits are kept.
        digitar("ex: 14", "1a2b3")
        tocar("Salvar")
        esperar("12 anos")
    }

    @Test
    fun cancelarAbreAJanelaManterEncerraEConfirmarSoDepois() {
        abrirPerfil()
        tocar("Cancelar assinatura")
        esperar("Quero manter minha proteção")
        // The disabled confirm label carries a countdown, so it is matched by substring, since its
        // number varies.
        esperar("Confirmar (disponível em", substring = true) // restanteMs comes after emCancelamento
        compose.onNodeWithText("Confirmar (disponível em", substring = true).assertIsNotEnabled()
        tocar("Quero manter minha proteção")
        esperar("Cancelamento desfeito. Voltou a valer normalmente.")
        esperar("Cancelar assinatura")
        tocar("Cancelar assinatura")
        esperar("Quero manter minha proteção")
        // Servidor ends the waiting window at once, so the profile, once reopened, offers an
        // enabled confirm button.
        Servidor.encerrarJanela(email)
        tocar("Voltar")
        abrirPerfil()
        esperar("Confirmar cancelamento")
        tocar("Confirmar cancelamento")
        esperar("Cancelamento confirmado. A proteção segue por 72h.")
        esperar("Cancelada")
        assertEquals("cancelada", Servidor.conta(email)!!.casa.assinatura)
    }

    @Test
    fun sairRecusaPinErradoESaiComOCerto() {
        Api.definirPin("4321", token)
        abrirPerfil()
        digitar("••••", "1111")
        tocar("Sair da conta")
        esperar("PIN incorreto.")
        // The PIN field now shows 1111 instead of its placeholder, so trocarTexto finds it by that
        // text.
        trocarTexto("1111", "4321")
        tocar("Sair da conta")
        esperar("Criar minha conta")
        // Leaving the account goes back to onboarding and clears the session token.
        assertNull(Sessao.token)
    }

    @Test
    fun excluirContaPedeASenha() {
        abrirPerfil()
        tocar("Excluir minha conta")
        digitar("Para confirmar", "errada")
        tocar("Excluir para sempre")
        esperar("Senha incorreta.")
        // The password field is masked, so it is found by six bullets, the length of errada.
        trocarTexto("••••••", "segredo1")
        tocar("Excluir para sempre")
        esperar("Criar minha conta")
        // Deleting the account removes it from the server and sends a stop action to the VPN
        // service.
        assertNull(Servidor.conta(email))
        assertEquals(RenrevexVpn.ACTION_STOP, shadowOf(app).nextStartedService.action)
    }

    @Test
    fun protecaoContraDesinstalacaoSoSaiComOPin() {
        Api.definirPin("4321", token)
        val dpm = app.getSystemService(DevicePolicyManager::class.java)
        val admin = ComponentName(app, RenrevexAdminReceiver::class.java)
        abrirPerfil()
        tocar("Ativar proteção contra desinstalação")
        // Activation only starts the system's device-admin request; the test then marks the admin
        // active through the shadow, as if the user had accepted.
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, shadowOf(compose.activity).nextStartedActivityForResult.intent.action)
        shadowOf(dpm).setActiveAdmin(admin)
        tocar("Voltar")
        abrirPerfil()
        tocar("Remover proteção")
        digitar("••••", "1111")
        tocar("Confirmar e remover")
        esperar("Senha do guardião incorreta.")
        // The PIN dialog masks its input, so the field is matched by a single bullet.
        trocarTexto("•", "4321")
        tocar("Confirmar e remover")
        esperar("Ativar proteção contra desinstalação")
        // The right PIN removes the device admin, and the button to activate protection comes
        // back.
        assertFalse(dpm.isAdminActive(admin))
    }

    @Test
    fun temaMudaNaHoraECodigoDoComputadorAparece() {
        abrirPerfil()
        tocar("Escuro")
        assertEquals("escuro", Sessao.tema)
        // Choosing Escuro updates Sessao and the saved preference at once; the preference is read
        // back under the same file name and key that Sessao uses.
        assertEquals("escuro", app.getSharedPreferences("renrevex_sessao", 0).getString("tema", null))
        tocar("Proteger um computador")
        // The computer-code screen is checked only by its validity line.
        esperar("O código vale por 15 minutos.")
    }

    @Test
    fun suporteCopiaOEmailDiagnosticaETextosLegaisAbrem() {
        abrirPerfil()
        tocar("Suporte")
        tocar("Copiar e-mail")
        esperar("Copiado ✓")
        // The clipboard must hold the support address shown on screen.
        assertEquals("suporte@servico.example", app.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text)
        tocar("Abrir meu app de e-mail")
        assertEquals(Intent.ACTION_SENDTO, shadowOf(app).nextStartedActivity.action)
        tocar("Testar conexão")
        // The DoH route answers from the stand-in; DoT (none here) reports what it met.
        // (the DoT-by-name line waits on this machine's own resolver)
        esperar("DoH 443 (IP):  OK -> 198.51.100.14\nDoT 853 (IP):  ", substring = true, ms = 40_000)
        compose.onNodeWithText("DoT 853 (IP):  OK", substring = true).assertDoesNotExist()
        tocar("Voltar")
        tocar("Termos de uso")
        // Each legal screen is checked by a phrase from its own card text.
        esperar("O serviço não impede de forma absoluta a remoção da proteção", substring = true)
        tocar("Voltar")
        tocar("Política de privacidade")
        esperar("Registramos o mínimo necessário", substring = true)
    }
}
