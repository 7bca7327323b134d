/*
 * Renders the account-deletion card inside the caller's column as a two-step confirmation. A ghost
 * button sets a shared flag, which reveals a password field and a danger button that sends the
 * deletion request. The flag, password and error text live in MutableState objects owned by the
 * caller, so they survive recomposition. On success, the request runs on the IO dispatcher, then
 * the code stops the VPN service, drops device-admin rights, clears the session and calls the exit
 * callback, in that order. On failure it shows the server's error or a default message.
 */
package app.renrevex

import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ExcluirContaCartao(
    private val paleta: Paleta,
    private val scope: CoroutineScope,
    private val ctx: Context,
    private val dpm: DevicePolicyManager,
    private val adminCn: ComponentName,
    private val sair: () -> Unit,
    private val confirmarExcluirState: MutableState<Boolean>,
    private val senhaExcluirState: MutableState<String>,
    private val erroState: MutableState<String>,
) {
    @Composable
    operator fun invoke(innerScope: ColumnScope) {
        with(innerScope) {
            Rotulo("Excluir minha conta")
            var confirmarExcluir by confirmarExcluirState
            var senhaExcluir by senhaExcluirState
            Corpo(
                "Apaga seu cadastro, seus aparelhos e seus avisos. A proteção deste celular " +
                        "para e seu cônjuge é avisado. Se você paga a assinatura, a cobrança é " +
                        "encerrada. Não dá para desfazer.", paleta.ink, 13
            )
            var erro by erroState
            if (!confirmarExcluir) {
                // Opening the confirmation clears any password typed earlier, so a reopened form
                // starts empty.
                BotaoFantasma("Excluir minha conta") { confirmarExcluir = true; senhaExcluir = "" }
            } else {
                Campo(senhaExcluir, { senhaExcluir = it }, "Sua senha", "Para confirmar", senha = true)
                // The button is enabled only once the password is non-empty, and the error is
                // cleared before each attempt so a stale message doesn't linger.
                BotaoPerigo("Excluir para sempre", senhaExcluir.isNotEmpty()) {
                    erro = ""
                    scope.launch {
                        // With no session token the coroutine ends silently, sending nothing and
                        // leaving the form open.
                        val t = Sessao.token ?: return@launch
                        val r = withContext(Dispatchers.IO) { Api.excluirConta(senhaExcluir, t) }
                        if (r.ok) {
                            // para a VPN, remove o administrador do aparelho e sai
                            runCatching {
                                // Each teardown step is wrapped in runCatching, so a failure to
                                // stop the service or remove the admin still lets Sessao.sair and
                                // sair run.
                                ctx.startService(
                                    Intent(ctx, RenrevexVpn::class.java)
                                        .setAction(RenrevexVpn.ACTION_STOP)
                                )
                            }
                            runCatching { dpm.removeActiveAdmin(adminCn) }
                            Sessao.sair(ctx)
                            sair()
                        } else erro = r.erro ?: "Senha incorreta."
                    }
                }
                // Cancel hides the field but keeps the typed password until the next open resets
                // it.
                BotaoFantasma("Cancelar") { confirmarExcluir = false }
            }
            Corpo("Também dá para excluir pelo site: site.example/excluir-conta", tamanho = 12)
        }
    }
}
