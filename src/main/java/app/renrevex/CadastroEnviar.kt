/*
 * Sends the signup request on the IO dispatcher, then clears the loading flag and either saves the
 * session and enters the app or shows an error.
 */
package app.renrevex

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun cadastroEnviar(
    ctx: Context,
    aoEntrar: () -> Unit,
    nome: MutableState<String>,
    email: MutableState<String>,
    senha: MutableState<String>,
    genero: MutableState<String>,
    carregando: MutableState<Boolean>,
    erro: MutableState<String>
) {
    val resultado = withContext(Dispatchers.IO) {
        // Name and email are trimmed; the password goes as typed.
        Api.signup(nome.value.trim(), email.value.trim(), senha.value, genero.value)
    }
    carregando.value = false
    if (resultado.ok) {
        Sessao.salvar(ctx, resultado.corpo.optString("token"), genero.value)
        aoEntrar()
    } else {
        // A fixed message is used when the failed result carries no error text.
        erro.value = resultado.erro ?: "Não foi possível criar a conta."
    }
}
