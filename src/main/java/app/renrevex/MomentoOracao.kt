package app.renrevex

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

internal class MomentoOracao(private val p: Paleta) {
    /**
     * Static card with a heading and a fixed prayer text. Nothing but p affects rendering.
     */
    @Composable
    operator fun invoke(cartao: ColumnScope) {
        // The label comes before the body text.
        Rotulo("Uma oração")
        Corpo("Senhor, guarda o meu coração e os meus olhos agora. Dá-me força para escolher o que é bom e a companhia de quem me ama. Em nome de Jesus, amém.", p.ink)
    }
}
