/*
 * Renders a logout card that asks for a four-digit PIN and, when the server accepts it, clears the
 * local session and then calls the exit callback. The PIN and error text are MutableState owned by
 * the caller, so they persist across recompositions.
 */
package app.renrevex

import android.content.Context
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SairContaCartao(
    private val paleta: Paleta,
    private val scope: CoroutineScope,
    private val ctx: Context,
    private val sair: () -> Unit,
    private val pinLogoutState: MutableState<String>,
    private val erroState: MutableState<String>,
) {
    @Composable
    operator fun invoke(columnScope: ColumnScope) {
        with(columnScope) {
            Rotulo("Sair da conta")
            var pinLogout by pinLogoutState
            Corpo("Sair exige o PIN do cônjuge — assim ninguém se desprotege sozinho.", paleta.ink, 13)
            var erro by erroState
            // só dígitos, no máximo quatro
            Campo(pinLogout, { pinLogout = it.filter(Char::isDigit).take(4) },
                "PIN do cônjuge", "••••", numerico = true)
            // The button stays disabled until exactly four digits are present; the input filter
            // above caps the length at four.
            BotaoPerigo("Sair da conta", pinLogout.length == 4) {
                erro = ""
                scope.launch {
                    // Without a session token nothing is sent and no error is shown.
                    val t = Sessao.token ?: return@launch
                    val r = withContext(Dispatchers.IO) { Api.logout(pinLogout, t) }
                    // On rejection the server's message is shown, falling back to "PIN incorreto."
                    // when it has none, and the PIN stays in the field.
                    if (r.ok) { Sessao.sair(ctx); sair() } else erro = r.erro ?: "PIN incorreto."
                }
            }
        }
    }
}
