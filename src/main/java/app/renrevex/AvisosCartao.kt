/*
 * Renders a single tappable "Avisos" row inside the caller's column. Tapping it runs the injected
 * avisos callback, so where it navigates is decided by whoever builds the card.
 */
package app.renrevex

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

/** Cartão "Avisos": abre a tela de alertas/recados do casal. */
internal class AvisosCartao(
    private val avisos: () -> Unit,
) {
    @Composable
    operator fun invoke(cartao: ColumnScope) {
        with(cartao) {
            ItemLinha(
                titulo = "Avisos",
                sub = "Alertas e recados do casal",
                onClick = avisos,
            )
        }
    }
}
