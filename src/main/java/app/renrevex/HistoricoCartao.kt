/*
 * Draws a labelled history list from a JSON array of event objects. It adds one LinhaEvento row
 * per element, in array order, and takes each row's colour from the event's tipo via the palette.
 */
package app.renrevex

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

import org.json.JSONArray

/** Cartão "Histórico": lista os eventos do casal, com a cor conforme o tipo. */
internal class HistoricoCartao(
    private val historico: JSONArray,
    private val paleta: Paleta,
) {
    @Composable
    operator fun invoke(cartao: ColumnScope) {
        with(cartao) {
            Rotulo("Histórico")
            // The loop indexes from 0 until length, so an empty array shows only the label.
            for (i in 0 until historico.length()) {
                // getJSONObject fails on an element that is not an object, while optString
                // tolerates missing keys.
                val e = historico.getJSONObject(i)
                // Only the first row (i == 0) skips its divider. Any tipo other than the three
                // listed, including a missing one, is coloured good.
                LinhaEvento(
                    quando = formatarData(e.optString("ts")),
                    tag = e.optString("titulo"),
                    cor = when (e.optString("tipo")) {
                        "tentativa" -> paleta.gold
                        "remocao", "protecao_off" -> paleta.bad
                        else -> paleta.good
                    },
                    corpo = e.optString("corpo"),
                    semDivisor = i == 0
                )
            }
        }
    }
}
