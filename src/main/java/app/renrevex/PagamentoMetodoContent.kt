/*
 * Lets the payer pick card or Pix Automático and type a CPF or CNPJ. Both go straight into shared
 * state, which requisicao reads later to pick the API call.
 */
package app.renrevex

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun ColumnScope.PagamentoMetodoContent(
    metodo: MutableState<String>,
    cpf: MutableState<String>
) {
    Rotulo("Como você quer pagar")
    // Stores the key, not the label. requisicao treats only "cartao" as card, so any other key
    // goes to Pix.
    Seg(
        listOf("cartao" to "Cartão · 7 dias grátis", "pixauto" to "Pix Automático"),
        selecionado = metodo.value,
        aoSelecionar = { metodo.value = it }
    )
    Corpo(if (metodo.value == "pixauto") "Sem teste grátis: a 1ª cobrança é hoje e depois o valor é debitado sozinho todo mês." else "A 1ª cobrança (R$ 9,90) só acontece no 8º dia. Depois, o cartão é cobrado sozinho todo mês.", tamanho = 13)
    Campo(
        valor = cpf.value,
        aoMudar = { cpf.value = it },
        rotulo = "CPF ou CNPJ do pagador",
        placeholder = "000.000.000-00",
        numerico = true
    )
}
