/*
 * Renders the active-protection status from two shared states: one picks the label and the other
 * picks the billing text.
 */
package app.renrevex

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun ColumnScope.PagamentoLojaSituacao(
    situacao: MutableState<String>,
    viaGoogle: MutableState<Boolean>
) {
    // Only exactly "trial" gets the trial label; any other value, empty included, reads as a paid
    // subscription.
    Rotulo(
        if (situacao.value == "trial") "Teste grátis ativo" else "Assinatura ativa"
    )
    Display("Vocês estão protegidos", tamanho = 24)
    Corpo(
        if (viaGoogle.value) "A cobrança é feita pela Google Play. Para cancelar ou trocar o cartão, use a Play Store." else "Sua assinatura está em dia."
    )
}
