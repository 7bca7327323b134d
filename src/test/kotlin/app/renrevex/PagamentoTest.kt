/*
 * Checks the subscription flows from Home on a fresh saved session: card and Pix Automático
 * through the UI, and the store path by calling carregar and CobrancaGoogle directly. The test
 * server never confirms a charge here, so both UI paths leave the subscription pendente.
 */
package app.renrevex

import android.content.ClipboardManager
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.onNodeWithContentDescription
import app.renrevex.stubs.Servidor
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Subscription and payment (jobs 14 and 15); the stand-in's billing answers unpaid. */
@RunWith(RobolectricTestRunner::class)
class PagamentoTest : TelaTeste() {
    override fun antesDeAbrir() = sessaoNova()

    private fun abrirPagamento() {
        esperar("Minha assinatura")
        tocar("Minha assinatura")
        esperar("Como você quer pagar".uppercase())
    }

    @Test
    fun cartaoSemCpfDaErroEComCpfFicaPendente() {
        abrirPagamento()
        tocar("Assinar com cartão")
        // With the document field empty, the card button returns the validation error before any
        // charge is created.
        esperar("Informe um CPF ou CNPJ válido.")
        digitar("000.000.000-00", "529.982.247-25")
        tocar("Assinar com cartão")
        esperar("Assinatura criada. A cobrança fica pendente até o pagamento ser confirmado.")
        assertEquals("pendente", Servidor.conta(email)!!.casa.assinatura)
    }

    @Test
    fun pixAutomaticoMostraECopiaOCodigo() {
        abrirPagamento()
        tocar("Pix Automático")
        // A CNPJ-formatted number goes into the same field, which accepts either kind of document.
        digitar("000.000.000-00", "11.222.333/0001-81")
        tocar("Gerar Pix Automático")
        esperar("Copiar código Pix")
        compose.onNodeWithContentDescription("QR Pix").assertExists()
        tocar("Copiar código Pix")
        val codigo = app.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text.toString()
        // The copied code is checked only by its fixed start and by one marker it must contain,
        // not in full.
        assertTrue(codigo, codigo.startsWith("000201") && codigo.contains("br.gov.bcb.pix"))
        assertEquals("pendente", Servidor.conta(email)!!.casa.assinatura)
    }

    @Test
    fun lojaCarregaAContaESemOfertaNaoCompra() = runBlocking {
        val carregando = mutableStateOf(false)
        val situacao = mutableStateOf("")
        val viaGoogle = mutableStateOf(true)
        val contaId = mutableStateOf("")
        val oferta = mutableStateOf<CobrancaGoogle.Oferta?>(null)
        // carregar is launched in this runBlocking scope, with plain state holders in place of a
        // screen; join waits for it to finish before the state is read.
        carregar(this, carregando, situacao, viaGoogle, contaId, app, oferta).join()
        assertEquals(Servidor.conta(email)!!.id, contaId.value)
        // In this build the store path is off: viaGoogle turns false, loading ends, no offer is
        // set, and comprar answers not ok with the message below.
        assertFalse(viaGoogle.value)
        assertFalse(carregando.value)
        assertNull(oferta.value) // PagamentoLojaErro and its retry show
        var resposta: String? = null
        CobrancaGoogle.comprar(compose.activity, contaId.value) { ok, m -> assertFalse(ok); resposta = m }
        assertEquals("Indisponível nesta versão.", resposta)
    }
}
