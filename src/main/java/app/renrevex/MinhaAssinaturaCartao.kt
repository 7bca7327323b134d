/*
 * Renders a single "Minha assinatura" row. Tapping it runs the injected assinatura callback, and
 * no plan or payment state is read here.
 */
package app.renrevex

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

/** Cartão "Minha assinatura": abre a tela de assinatura/pagamento. */
internal class MinhaAssinaturaCartao(
    private val assinatura: () -> Unit,
) {
    @Composable
    operator fun invoke(cartao: ColumnScope) {
        with(cartao) {
            ItemLinha(
                titulo = "Minha assinatura",
                sub = "Plano e pagamento",
                onClick = assinatura,
            )
        }
    }
}
