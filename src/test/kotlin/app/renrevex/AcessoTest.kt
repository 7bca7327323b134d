/*
 * Drives the entry screens of MainActivity through TelaTeste's helpers against the test server.
 * Each test checks what the screen shows and also what the server and Sessao hold afterwards. No
 * session is saved before the activity opens, so the onboarding buttons are where every test
 * starts.
 */
package app.renrevex

import android.content.Intent
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextReplacement
import app.renrevex.stubs.Servidor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Onboarding, guided signup, login and guardian entry (jobs 2 to 5), from MainActivity. */
@RunWith(RobolectricTestRunner::class)
class AcessoTest : TelaTeste() {
    @Test
    fun cadastroGuiadoAteOCodigoDoConjugeEEntra() {
        esperar("Criar minha conta")
        tocar("Criar minha conta")
        tocar("Começar")
        // nanoTime makes each run sign up with a fresh address on the shared test server.
        val email = "cadastro${System.nanoTime()}@teste.example"
        digitar("Como quer ser chamado", "Caio")
        digitar("voce@email.com", email)
        digitar("mínimo 6", "segredo1")
        tocar("Continuar")
        esperar("Gerar código de convite")
        // The role is read straight from the API right after signup: whoever creates the household
        // is the titular.
        assertEquals("titular", Api.me(Sessao.token!!).corpo.getString("papel"))
        digitar("Nome", "Bia")
        tocar("Gerar código de convite")
        esperar("Compartilhar código")
        // The pairing code comes from the server's record rather than the screen, so the next line
        // proves the screen shows the server's code.
        val codigo = Servidor.conta(email)!!.casa.codigoPareamento!!
        compose.onNodeWithText(codigo).assertExists()
        tocar("Compartilhar código")
        // Sharing starts a chooser, and the shared text sits inside the chooser's EXTRA_INTENT, so
        // that intent is unwrapped before the text is compared.
        val escolha = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, escolha.action)
        assertEquals("Entre comigo no Aliança com este código: $codigo",
            escolha.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!.getStringExtra(Intent.EXTRA_TEXT))
        tocar("Continuar") // PIN explicado
        tocar("Continuar") // oferta
        tocar("Continuar")
        tocar("Entrar no app")
        esperar("Ativar proteção")
    }

    @Test
    fun loginRecusaSenhaErradaEDepoisEntra() {
        // The account is created by API with gender ela but is not saved, so the session's gender
        // after login must come from the server.
        val (email, _) = novaConta("Lia", "ela")
        esperar("Já tenho conta")
        tocar("Já tenho conta")
        digitar("voce@email.com", email)
        // Entrar is disabled while the password is still empty.
        compose.onNodeWithText("Entrar").assertIsNotEnabled()
        digitar("••••••••", "errada")
        tocar("Entrar")
        esperar("E-mail ou senha incorretos.")
        // After typing, the field no longer shows its placeholder, so it is found by its mask of
        // six bullets (the length of errada) and replaced.
        compose.onNode(hasSetTextAction() and hasText("••••••", substring = true)).performTextReplacement("segredo1")
        compose.onNodeWithText("Entrar").assertIsEnabled()
        tocar("Entrar")
        esperar("Ativar proteção")
        assertNotNull(Sessao.token)
        assertEquals("ela", Sessao.genero)
    }

    @Test
    fun guardiaoEntraComOCodigoDoConjuge() {
        val (_, token) = novaConta("Rui")
        val codigo = Api.gerarCodigoGuardiao("Bia", token).corpo.getString("codigoPareamento")
        esperar("Entrar com o código do cônjuge")
        tocar("Entrar com o código do cônjuge")
        // The field with the six-zero placeholder takes the pairing code.
        digitar("000000", codigo)
        digitar("voce@email.com", "bia${System.nanoTime()}@teste.example")
        digitar("mínimo 6", "segredo2")
        tocar("Entrar")
        // Guardian entry sends no gender, yet the greeting is feminine, names Rui as guardian, and
        // the session ends up as ela.
        esperar("Você também está protegida, com Rui como seu guardião.")
        assertEquals("ela", Sessao.genero)
        assertEquals("guardiao", Api.me(Sessao.token!!).corpo.getString("papel"))
    }
}
