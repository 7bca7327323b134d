/*
 * Runs a five-step sign-up flow after a welcome screen, with one integer `passo` deciding which
 * screen the `when` block draws. Form fields, the error text and the two loading flags live in
 * `remember` state inside `CadastroGuiado`. Only step 1 creates the account, through `Api.signup`
 * on the IO dispatcher, and saves the session with `Sessao.salvar`. Step 2 then reads
 * `Sessao.token` to request an invite code for the spouse. `Passos` draws the progress dots from
 * the same step counter, and the last screen passes control back through `aoEntrar`.
 */
package app.renrevex

import android.content.Intent

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Composable
private fun Passos(total: Int, atual: Int) {
    // Paints dots up to and including index `atual` in the accent colour and the rest in the track
    // colour; with total 5 and atual 2, dots 0–2 are accent and dots 3–4 are track.
    val p = LocalPaleta.current
    Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        repeat(total) { i ->
            Box(Modifier.size(8.dp).clip(CircleShape).background(if (i <= atual) p.accent else p.track))
        }
    }
}

/**
 * Cadastro guiado em passos.
 *  0 boas-vindas -> 1 seus dados -> 2 conecte (cônjuge) -> 3 senha de proteção -> 4 oferta -> entrar.
 */
@Composable
fun CadastroGuiado(modifier: Modifier, aoEntrar: () -> Unit, voltar: () -> Unit) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    val p = LocalPaleta.current
    // Counts from 0 (welcome) to 5 (final screen). Values 0 to 4 have their own branches and the
    // `else` branch handles 5. Plain `remember` keeps these values across recompositions but not
    // across a configuration change.
    var passo by remember { mutableStateOf(0) }
    var nome by remember { mutableStateOf("") }
    var email by remember { mutableStateOf("") }
    var senha by remember { mutableStateOf("") }
    var genero by remember { mutableStateOf("ele") }
    var nomeConj by remember { mutableStateOf("") }
    var codigo by remember { mutableStateOf("") }
    var erro by remember { mutableStateOf("") }
    var carregando by remember { mutableStateOf(false) }
    var gerando by remember { mutableStateOf(false) }

    Column(
        modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 18.dp, vertical = 14.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        Row(Modifier.fillMaxWidth().padding(top = 6.dp), Arrangement.SpaceBetween, Alignment.Top) {
            Marca("Aliança")
            // The text label appears only on steps 1–4, so step 5 shows all five dots filled and
            // no "Passo" text.
            if (passo in 1..4) Text("Passo $passo de 5", color = p.muted, fontFamily = fonteCorpo)
        }
        // Dots are zero-based, so `passo - 1` maps step 1 to the first dot; for example, step 3
        // fills three of the five.
        if (passo in 1..5) Passos(total = 5, atual = passo - 1)

        when (passo) {
            0 -> { // boas-vindas
                Cartao(tipo = "hero") {
                    Hero("Seu casamento merece esse cuidado.",
                        "Um app que te lembra do que importa, te socorre quando preciso e cuida do seu par — juntos, como uma aliança.")
                }
                BotaoPrimario("Começar") { passo = 1 }
                BotaoFantasma("Voltar") { voltar() }
            }

            1 -> { // seus dados
                Cartao() {
                    Rotulo("Seus dados")
                    Campo(nome, { nome = it }, "Nome", "Como quer ser chamado")
                    Campo(email, { email = it }, "E-mail", "voce@email.com")
                    Campo(senha, { senha = it }, "Crie uma senha", "mínimo 6", senha = true)
                    Rotulo("Sou")
                    Seg(listOf("ele" to "Ele", "ela" to "Ela"), genero, { genero = it })
                    Corpo("O visual do app acompanha essa escolha.", tamanho = 13)
                }
                if (erro.isNotEmpty()) Text(erro, color = p.bad, fontFamily = fonteCorpo)
                BotaoPrimario(
                    if (carregando) "Criando..." else "Continuar",
                    habilitado = !carregando && nome.isNotBlank() && email.isNotBlank() && senha.length >= 6,
                ) {
                    // Clearing the old error and setting `carregando` before launching disables
                    // the button until the request ends, so a second tap cannot start a second
                    // signup.
                    erro = ""; carregando = true
                    scope.launch {
                        // The network call runs off the main thread. Name and e-mail are trimmed,
                        // but the password is sent exactly as typed, and it is the untrimmed
                        // length that passed the six-character check.
                        val r = withContext(Dispatchers.IO) { Api.signup(nome.trim(), email.trim(), senha, genero) }
                        // Resets the flag on success and failure alike, so the button becomes
                        // usable again whatever the result.
                        carregando = false
                        // The session is saved before moving on, because step 2 reads
                        // `Sessao.token` to request the invite code. On failure the server's
                        // message is shown when present, otherwise the fixed fallback.
                        if (r.ok) { Sessao.salvar(ctx, r.corpo.optString("token"), genero); passo = 2 }
                        else erro = r.erro ?: "Não foi possível criar a conta."
                    }
                }
            }

            2 -> { // conecte o cônjuge
                Cartao(tipo = "hero") {
                    Hero("Os dois entram juntos.",
                        "Para proteger um drama juntos — com a senha de proteção que fica com seu cônjuge — o app precisa dos dois no mesmo casamento.")
                }
                // An empty `codigo` shows the request form; once a code arrives, the same step
                // switches to the share view, and there is no path back to the form.
                if (codigo.isEmpty()) {
                    Cartao() {
                        Campo(nomeConj, { nomeConj = it }, "Nome do cônjuge", "Nome")
                        BotaoAccent(
                            if (gerando) "Gerando..." else "Gerar código de convite",
                            habilitado = !gerando && nomeConj.isNotBlank(),
                        ) {
                            gerando = true
                            scope.launch {
                                // With no saved token the flag is reset and the coroutine ends, so
                                // the button re-enables and no request is sent.
                                val t = Sessao.token ?: run { gerando = false; return@launch }
                                val r = withContext(Dispatchers.IO) { Api.gerarCodigoGuardiao(nomeConj.trim(), t) }
                                // Only a successful reply sets the code. After a failure `codigo`
                                // stays empty, and the form stays on screen with no error text.
                                if (r.ok) codigo = r.corpo.optString("codigoPareamento")
                                // Cleared after both outcomes so the button can be tapped again.
                                gerando = false
                            }
                        }
                    }
                    Text("Pular por agora", Modifier.fillMaxWidth().padding(4.dp),
                        color = p.muted, fontFamily = fonteCorpo, textAlign = TextAlign.Center)
                    BotaoFantasma("Pular por agora") { passo = 3 }
                } else {
                    Cartao() {
                        Rotulo("Código para seu cônjuge")
                        Display(codigo, tamanho = 32, cor = p.accent)
                        Corpo("Ele entra no app dele com esse código. Vocês ficam conectados.", tamanho = 13)
                        BotaoSuave("Compartilhar código") {
                            // A plain-text `ACTION_SEND` intent carries the code inside a
                            // ready-made invite sentence.
                            val intent = Intent(Intent.ACTION_SEND).setType("text/plain")
                                .putExtra(Intent.EXTRA_TEXT, "Entre comigo no Aliança com este código: $codigo")
                            // The chooser lets the user pick any app that accepts shared text;
                            // `ctx` is the Compose `LocalContext` captured at the top of the
                            // function.
                            ctx.startActivity(Intent.createChooser(intent, "Compartilhar código"))
                        }
                    }
                    // Moving on does not wait for the spouse to use the code; pairing happens
                    // later, outside this flow.
                    BotaoPrimario("Continuar") { passo = 3 }
                }
            }

            3 -> { // senha de proteção
                Cartao() {
                    Rotulo("Senha de proteção")
                    Display("Um PIN que fica com seu cônjuge", tamanho = 20)
                    Corpo("Depois que seu cônjuge entrar com o código, vocês definem juntos um PIN de 4 dígitos. Ele é pedido para desligar a proteção — por isso você não desliga sozinho num momento de fraqueza. Dá pra definir no Perfil.",
                        cor = p.ink, tamanho = 13)
                }
                // This step only explains the PIN; nothing is entered or sent here.
                BotaoPrimario("Continuar") { passo = 4 }
            }

            4 -> { // oferta
                Cartao(tipo = "hero") {
                    Rotulo("7 dias grátis")
                    Display("Depois, R$ 9,90 / mês", tamanho = 26, cor = p.accent)
                    Corpo("Proteção para a casa toda, no Wi-Fi e no 4G/5G. Comece com 7 dias grátis: ao entrar no app, você cadastra o cartão e a 1ª cobrança só acontece no 8º dia. Cancele a qualquer momento.")
                }
                // Setting 5 falls through to the `else` branch, the final screen.
                BotaoPrimario("Continuar") { passo = 5 }
            }

            else -> { // entrar
                Cartao(tipo = "hero") {
                    Hero("Tudo pronto.",
                        "Você terá lembretes de amor, ajuda de emergência e a proteção para a internet no dispositivo de vocês.")
                }
                // The flow ends by calling the caller's `aoEntrar`; this function does no further
                // navigation itself.
                BotaoAccent("Entrar no app") { aoEntrar() }
            }
        }
    }
}
