/*
 * Composes the protection status card. The label, headline, body and button all branch on
 * ativo.value, so one state flip swaps the whole card. The card holds no logic of its own: its
 * button hands the shared MutableState holders to pedirDesativar or ativar, and either function
 * can write them back and trigger recomposition.
 */
package app.renrevex

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import kotlinx.coroutines.CoroutineScope

/** Cartão "Sua proteção": mostra o estado (ativa/desativada) e o botão para ligar ou desligar. */
internal class ProtecaoCartao(
    private val nomeGuardiao: String,
    private val temPin: Boolean,
    private val context: Context,
    private val scope: CoroutineScope,
    private val prefsConsent: SharedPreferences,
    private val launcher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    private val ativo: MutableState<Boolean>,
    private val pedindoPin: MutableState<Boolean>,
    private val pinDesliga: MutableState<String>,
    private val pinErro: MutableState<String>,
    private val mostrarDivulgacao: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(cartao: ColumnScope) {
        with(cartao) {
            Rotulo(if (ativo.value) "Sua proteção" else "Atenção")
            Display(if (ativo.value) "Protegido e caminhando" else "Proteção desativada", tamanho = 23)
            Corpo(
                if (ativo.value) {
                    // The guardian line appears only when nomeGuardiao has non-whitespace text;
                    // otherwise the generic blocking message is shown.
                    if (nomeGuardiao.isNotBlank()) "Guardião(ã): $nomeGuardiao. Avisado(a) se a proteção cair." else "O conteúdo adulto está bloqueado neste aparelho — no Wi-Fi e no 4G/5G."
                } else "Toque para ativar a proteção da família.",
            )
            if (ativo.value) {
                // The lambda is remembered with temPin, context and scope as keys, so it is
                // rebuilt only when one of those changes. It also receives the PIN prompt, entry
                // and error states together with ativo.
                val desativar: () -> Unit = remember(temPin, context, scope) {
                    { pedirDesativar(temPin, pedindoPin, pinDesliga, pinErro, context, ativo, scope) }
                }
                BotaoFantasma("Desativar proteção") { desativar() }
            } else {
                // The lambda is remembered with the consent prefs, context, launcher and scope as
                // keys. ativar receives those plus the disclosure flag and ativo, so enabling can
                // involve more than toggling ativo.
                val ligar: () -> Unit = remember(prefsConsent, context, launcher, scope) {
                    { ativar(prefsConsent, context, launcher, mostrarDivulgacao, ativo, scope) }
                }
                BotaoAccent("Ativar proteção") { ligar() }
            }
        }
    }
}
