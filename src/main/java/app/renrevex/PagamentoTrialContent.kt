/*
 * Static trial offer block: a label, the monthly price after the trial in the palette's accent
 * colour, and a short pitch.
 */
package app.renrevex

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

@Composable
internal fun ColumnScope.PagamentoTrialContent(p: Paleta) {
    Rotulo("7 dias grátis")
    Display(
        "Depois, R$ 9,90 / mês",
        tamanho = 26,
        cor = p.accent
    )
    Corpo("Proteção para a casa toda. Cadastre o cartão e use 7 dias sem pagar nada. Cancele quando quiser, com um toque.")
}
