package app.renrevex

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

// [momento] -> lambda 1371 [app.renrevex.MainActivityKt.Momento:1371]
internal class MomentoOracao(private val p: Paleta) {
    /**
     * Static card with a heading and a fixed prayer text. Nothing but p affects rendering.
     */
    @Composable
    operator fun invoke(crt: ColumnScope) {
        // The label comes before the body text.
        Rotulo("Uma oração")
        Corpo("Senhor, guarda o meu coração e os meus olhos agora. Dá-me força para escolher o que é bom e a companhia de quem me ama. Em nome de Jesus, amém.", p.ink)
    }
}
