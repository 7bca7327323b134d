package app.renrevex

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

// [pagamento] -> lambda 723 [app.renrevex.MainActivityKt.Pagamento:723]
internal class PagamentoMensagem(private val p: Paleta, private val mensagemState: MutableState<String>) : Function3<ColumnScope, Composer, Int, Unit> {
    /**
     * Shows the current contents of mensagemState.
     */
    override fun invoke(crt: ColumnScope, c: Composer, i: Int) {
        sourceInformation(c, "C723@35013L28:MainActivity.kt#rk49us")
        if ((i and 0x11) == 0x10 && c.skipping) {
            c.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(2061550550, i, -1, "app.renrevex.Pagamento.<anonymous>.<anonymous> (MainActivity.kt:723)")
        }
        // Reading value here ties this card's recomposition to the state. An empty message still
        // renders an empty paragraph.
        Corpo(mensagemState.value, p.ink, 0, null, c, 0, 12)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
        return
    }
}
