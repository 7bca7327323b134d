/*
 * Shows the pairing code held in codigoGerado, the state ConvidarConjugeCartao fills, and shares
 * it as plain text through the Android chooser.
 */
package app.renrevex

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
fun ColumnScope.CompartilharCodigoCartao(
    paleta: Paleta,
    context: Context,
    codigoGerado: MutableState<String>
) {
    Rotulo("Código para seu cônjuge")
    Display(codigoGerado.value, 32, paleta.accent)
    BotaoSuave("Compartilhar código") {
        val intent = Intent(Intent.ACTION_SEND)
            .setType("text/plain")
            .putExtra(
                Intent.EXTRA_TEXT,
                "Entre comigo no Aliança com este código: ${codigoGerado.value}"
            )
        // Wrapping it in createChooser makes Android always show the app picker instead of a
        // remembered default app.
        context.startActivity(
            Intent.createChooser(intent, "Compartilhar código")
        )
    }
}
