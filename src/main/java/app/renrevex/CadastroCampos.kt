/*
 * Sign-up form fields bound to states owned by the caller, so each edit is written straight back
 * into its MutableState. The gender segment stores the first value of the chosen pair, "ele" or
 * "ela", in genero.
 */
package app.renrevex

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun ColumnScope.CadastroCampos(
    nome: MutableState<String>,
    email: MutableState<String>,
    senha: MutableState<String>,
    genero: MutableState<String>
) {
    Campo(nome.value, { nome.value = it }, "Nome", "Como quer ser chamado")
    Campo(email.value, { email.value = it }, "E-mail", "voce@email.com")
    Campo(senha.value, { senha.value = it }, "Crie uma senha", "mínimo 6", senha = true)
    Rotulo("Sou")
    Seg(listOf("ele" to "Ele", "ela" to "Ela"), genero.value, { genero.value = it })
    Corpo("O visual do app acompanha essa escolha.", tamanho = 13)
}
