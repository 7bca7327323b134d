package app.renrevex

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

// [momento] -> lambda 1366 [app.renrevex.MainActivityKt.Momento:1366]
internal class MomentoCartao1(private val p: Paleta, private val convite: Function0<Unit>) : Function3<ColumnScope, Composer, Int, Unit> {
    /**
     * Card with a label, fixed text and a button that calls convite.
     */
    override fun invoke(crt: ColumnScope, c: Composer, i: Int) {
        sourceInformation(c, "C1366@69293L28,1367@69334L120,1368@69501L13,1368@69467L47:MainActivity.kt#rk49us")
        if ((i and 0x11) == 0x10 && c.skipping) {
            c.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(-154554598, i, -1, "app.renrevex.Momento.<anonymous>.<anonymous> (MainActivity.kt:1366)")
        }
        Rotulo("Dê o próximo passo", null, c, 6, 2)
        Corpo("Em vez da tela, procure conexão. Convide seu cônjuge para um tempo a sós — reencontro, não escape.", p.ink, 0, null, c, 6, 12)
        c.startReplaceGroup(258898536)
        sourceInformation(c, "CC(remember):MainActivity.kt#9igjgp")
        // Unlike the login handlers, this one is rebuilt whenever convite changes, so the button
        // never keeps a stale callback.
        val mudou = c.changed(convite)
        var lembrado = c.rememberedValue()
        if (mudou || lembrado === Composer.Empty) {
            lembrado = {
                convite()
            }
            c.updateRememberedValue(lembrado)
        }
        @Suppress("UNCHECKED_CAST")
        val aoChamar = lembrado as () -> Unit
        c.endReplaceGroup()
        // Receives the remembered wrapper rather than convite, so the same instance is reused
        // until convite changes.
        BotaoAccent("Chamar meu cônjuge", false, aoChamar, c, 6, 2)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
        return
    }
}
