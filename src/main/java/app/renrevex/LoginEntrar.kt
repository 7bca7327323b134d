/*
 * Runs the login call on the IO dispatcher, then clears the loading flag and either saves the
 * session and continues or shows an error.
 */
package app.renrevex

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun loginEntrar(ctx: Context, aoEntrar: () -> Unit, emailState: MutableState<String>, senhaState: MutableState<String>, carregandoState: MutableState<Boolean>, erroState: MutableState<String>) {
    // The e-mail is trimmed, but the password is sent exactly as typed.
    val resultado = withContext(Dispatchers.IO) { Api.login(emailState.value.trim(), senhaState.value) }
    carregandoState.value = false
    if (resultado.ok) {
        val usuario = resultado.corpo.optJSONObject("usuario")
        // The "ele" default applies only when the usuario object is absent.
        Sessao.salvar(ctx, resultado.corpo.optString("token"), usuario?.optString("genero") ?: "ele")
        aoEntrar()
    } else {
        erroState.value = resultado.erro ?: "E-mail ou senha incorretos."
    }
}
