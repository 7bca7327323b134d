/*
 * Renders the children card with one row per entry of the caller-owned dependentes array, followed
 * by either an add button or an inline form. All the state is held in MutableState objects owned
 * by the caller, so the form's open flag and typed text survive recomposition. Save launches
 * adicionarDependente and hands it every holder, so it can update the form, the subscription
 * fields and the list.
 */
package app.renrevex

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONArray

// Cartão "Filhos e dependentes" — lista + adicionar
@Composable
fun ColumnScope.PerfilFilhosCartao(
    scope: CoroutineScope,
    dependentes: MutableState<JSONArray>,
    p: Paleta,
    mostrarAddDep: MutableState<Boolean>,
    nomeDep: MutableState<String>,
    idadeDep: MutableState<String>,
    estadoAssinatura: MutableState<String>,
    planoRot: MutableState<String>,
    emCancelamento: MutableState<Boolean>,
    restanteMs: MutableState<Long>,
    temPin: MutableState<Boolean>,
    papelU: MutableState<String>,
    nome: MutableState<String>,
    emailU: MutableState<String>,
    erro: MutableState<String>
) {
    // Only an empty array shows the empty-list message.
    Rotulo("Filhos e dependentes")
    val lista = dependentes.value
        if (lista.length() == 0) {
            Corpo("Nenhum filho cadastrado ainda. Adicione para proteger o aparelho dele também.", p.ink, 13)
        }
        for (i in 0 until lista.length()) {
            val f = lista.getJSONObject(i)
            // optInt gives 0 when idade is missing or not numeric, and the subtitle is left blank
            // for any value of 0 or below; for example, 14 becomes "14 anos".
            val idade = f.optInt("idade", 0)
            val nomeF = f.optString("nome")
            // Every row gets the same status, and only the first row passes true as the last
            // argument.
            LinhaAparelho(nomeF, if (idade > 0) "$idade anos" else "", "Protegido", "ok", i == 0)
        }
    if (!mostrarAddDep.value) {
        BotaoFantasma("Adicionar filho") { mostrarAddDep.value = true }
    } else {
        Campo(nomeDep.value, { nomeDep.value = it }, "Nome do filho", "Nome", false, false)
        // Digits are kept and the text is cut to two characters, so "1a23" becomes "12".
        Campo(idadeDep.value, { idadeDep.value = it.filter { c -> c.isDigit() }.take(2) }, "Idade (opcional)", "ex: 14", false, true)
        BotaoAccent("Salvar") {
            scope.launch {
                adicionarDependente(
                    nomeDep, idadeDep, mostrarAddDep, scope,
                    estadoAssinatura, planoRot, emCancelamento, restanteMs,
                    temPin, dependentes, papelU, nome, emailU, erro
                )
            }
        }
        // Closing the form does not clear nomeDep or idadeDep, so reopening it shows the earlier
        // text.
        BotaoFantasma("Cancelar") { mostrarAddDep.value = false }
    }
}
