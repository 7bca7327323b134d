/*
 * Shows the Google Play connection error with a retry button. Pressing retry hands the coroutine
 * scope, the context and all five payment state holders to carregar.
 */
package app.renrevex

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

@Composable
internal fun ColumnScope.PagamentoLojaErro(
    p: Paleta,
    scope: kotlinx.coroutines.CoroutineScope,
    ctx: android.content.Context,
    carregando: MutableState<Boolean>,
    situacao: MutableState<String>,
    viaGoogle: MutableState<Boolean>,
    contaId: MutableState<String>,
    oferta: MutableState<CobrancaGoogle.Oferta?>
) {
    Rotulo("Google Play")
    Corpo(
        "Não conseguimos falar com a Google Play agora. Confira a internet e tente de novo.",
        cor = p.ink
    )
    // Keyed on scope and ctx, so recompositions reuse one click handler; the state holders it uses
    // are captured when it is created.
    val onTentar = remember(scope, ctx) {
            {
                carregar(scope, carregando, situacao, viaGoogle, contaId, ctx, oferta)
                // Makes the lambda return Unit whatever carregar returns, to fit a no-result click
                // handler.
                Unit
            }
        }
    BotaoSuave("Tentar de novo", onClick = onTentar)
}
