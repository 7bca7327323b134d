/*
 * Renders the closing step of the hard-moment screen: a label, one ink-coloured paragraph and an
 * accent button whose tap runs the convite callback from the caller.
 */
package app.renrevex

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

internal class MomentoProximoPasso(private val p: Paleta, private val convite: () -> Unit) {
    /**
     * Card with a label, fixed text and a button that calls convite.
     */
    @Composable
    operator fun invoke(cartao: ColumnScope) {
        Rotulo("Dê o próximo passo")
        Corpo("Em vez da tela, procure conexão. Convide seu cônjuge para um tempo a sós — reencontro, não escape.", p.ink)
        BotaoAccent("Chamar meu cônjuge") { convite() }
    }
}
