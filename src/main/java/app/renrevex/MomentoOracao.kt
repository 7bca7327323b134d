package app.renrevex

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

// [momento] -> lambda 1371 [app.renrevex.MainActivityKt.Momento:1371]
internal class MomentoOracao(private val p: Paleta) : Function3<ColumnScope, Composer, Int, Unit> {
    /**
     * Static card with a heading and a fixed prayer text. Nothing but p affects rendering, so
     * recomposition seldom has work to do.
     */
    override fun invoke(crt: ColumnScope, c: Composer, i: Int) {
        sourceInformation(c, "C1371@69554L20,1372@69587L165:MainActivity.kt#rk49us")
        if ((i and 0x11) == 0x10 && c.skipping) {
            c.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(-2096733063, i, -1, "app.renrevex.Momento.<anonymous>.<anonymous> (MainActivity.kt:1371)")
        }
        // The label comes before the body text.
        Rotulo("Uma oração", null, c, 6, 2)
        Corpo("Senhor, guarda o meu coração e os meus olhos agora. Dá-me força para escolher o que é bom e a companhia de quem me ama. Em nome de Jesus, amém.", p.ink, 0, null, c, 6, 12)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
        return
    }
}
