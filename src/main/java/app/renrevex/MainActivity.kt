/*
 * A single-activity Compose app whose screens are values of the Tela enum held in state, and
 * MainContent draws whichever one is current. onCreate loads the saved session and registers for
 * push before any UI exists, so the first composition can read Sessao. Each screen fetches its own
 * data with Sessao.token on the IO dispatcher and writes it into remembered MutableState holders
 * that it passes down to card builders. Screens move by calling onTelaMudou, and theme changes
 * travel back up through onGeneroMudou and onTemaMudou into state owned by the activity. Turning
 * protection on goes ativar → consent dialog → VpnService.prepare → ligarVpn, and the server is
 * told right away through baterPonto.
 */
package app.renrevex

import android.Manifest
import android.app.Activity
import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.VpnService
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import com.google.firebase.messaging.FirebaseMessaging
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * Hosts the whole UI. Navigation uses no back stack: only the tela state decides what is shown.
 */
class MainActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This has to run first, because the remembered genero and tema values and the splash
        // decision below all read Sessao.
        Sessao.carregar(this)
        criarCanalNotif(this)
        agendarVerificacao(this)
        // runCatching only covers getting the Firebase instance and adding the listener. The
        // listener body runs later, outside it, and saves the token before calling
        // registrarTokenPush.
        runCatching {
            FirebaseMessaging.getInstance().token.addOnSuccessListener { tok ->
                salvarFcmToken(this, tok)
                registrarTokenPush(this)
            }
        }
        enableEdgeToEdge()
        setContent {
            // The result callback is empty, so a denied notification permission changes nothing in
            // the app.
            val permissaoLauncher = rememberLauncherForActivityResult(
                ActivityResultContracts.RequestPermission()
            ) {}
            LaunchedEffect(Unit) {
                // POST_NOTIFICATIONS is a runtime permission only from API 33, so older devices
                // skip the request. The Unit key makes the check run once per composition of
                // setContent.
                if (Build.VERSION.SDK_INT >= 33 &&
                    ContextCompat.checkSelfPermission(this@MainActivity, Manifest.permission.POST_NOTIFICATIONS) !=
                    PackageManager.PERMISSION_GRANTED) {
                    permissaoLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                }
            }
            // Both values are kept as Compose state so that the onGeneroMudou and onTemaMudou
            // callbacks recompose RenrevexTheme with the new look.
            var generoAtual by remember { mutableStateOf(Sessao.genero) }
            var temaAtual   by remember { mutableStateOf(Sessao.tema) }
            RenrevexTheme(generoAtual, temaAtual) {
                // This state uses remember and not rememberSaveable, so it starts at Splash again
                // whenever the activity is recreated.
                var tela by remember { mutableStateOf(Tela.Splash) }
                if (tela == Tela.Splash) {
                    // Após 1,5 s na splash segue para a home se houver sessão, senão para o onboarding
                    LaunchedEffect(Unit) {
                        // The effect is inside the Splash branch, so it leaves composition as soon
                        // as tela changes. Without a token, Onboarding is chosen.
                        delay(1500)
                        tela = if (Sessao.token != null) Tela.Home else Tela.Onboarding
                    }
                }
                MainContent(
                    tela = tela,
                    onTelaMudou = { tela = it },
                    onGeneroMudou = { generoAtual = it },
                    onTemaMudou   = { temaAtual   = it }
                )
            }
        }
    }
}

/**
 * Each entry needs a branch in MainContent, and it may also need a target in MainContent's back
 * mapping.
 */
enum class Tela { Splash, Onboarding, Cadastro, Login, Parear, Home, Jornada, Avisos, Convite, Momento, Pagamento, Perfil, Suporte, Termos, Privacidade }

@Composable
fun MainContent(tela: Tela, onTelaMudou: (Tela) -> Unit, onGeneroMudou: (String) -> Unit, onTemaMudou: (String) -> Unit) {
    val p = LocalPaleta.current
    // This is the back target for the current screen. For example, Termos goes back to Perfil,
    // Login goes to Onboarding, and Jornada or any screen not listed goes to Home.
    val anterior = when (tela) {
        Tela.Cadastro, Tela.Login, Tela.Parear -> Tela.Onboarding
        Tela.Suporte, Tela.Termos, Tela.Privacidade -> Tela.Perfil
        else -> Tela.Home
    }
    val voltar = { onTelaMudou(anterior) }
    // The handler is disabled on Splash, Onboarding and Home, so system back there falls through
    // to the default and leaves the activity.
    BackHandler(tela !in listOf(Tela.Splash, Tela.Onboarding, Tela.Home)) { voltar() }
    // Depois de criar a conta, entrar ou parear, o visual segue o gênero salvo na sessão.
    val entrar = { onGeneroMudou(Sessao.genero); onTelaMudou(Tela.Home) }
    // safeDrawingPadding keeps content clear of the bars, which matters because enableEdgeToEdge
    // draws behind them.
    Box(Modifier.fillMaxSize().background(p.ground).safeDrawingPadding()) {
        when (tela) {
            // The splash shows only the brand mark, and the effect in onCreate moves away after
            // the delay.
            Tela.Splash -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { Marca("Aliança", 34) }
            Tela.Onboarding -> Pagina {
                Cartao(tipo = "hero", conteudo = MainActivityComposables.boasVindas)
                BotaoPrimario("Criar minha conta") { onTelaMudou(Tela.Cadastro) }
                BotaoSuave("Já tenho conta") { onTelaMudou(Tela.Login) }
                BotaoFantasma("Entrar com o código do cônjuge") { onTelaMudou(Tela.Parear) }
            }
            // Cadastro, Login and Parear all finish through entrar, which first reapplies the
            // saved gender theme and then opens Home.
            Tela.Cadastro -> CadastroGuiado(Modifier, entrar, voltar)
            Tela.Login -> Login(entrar, voltar)
            Tela.Parear -> Parear(entrar, voltar)
            Tela.Home -> Home(onTelaMudou)
            Tela.Jornada -> Jornada(voltar)
            Tela.Avisos -> Avisos(voltar)
            Tela.Convite -> Convite(voltar)
            Tela.Momento -> Momento({ onTelaMudou(Tela.Convite) }, voltar)
            Tela.Pagamento -> Pagamento(voltar)
            Tela.Perfil -> Perfil(onTelaMudou, onTemaMudou, voltar)
            Tela.Suporte -> Pagina {
                val ctx = LocalContext.current
                val copiado = remember { mutableStateOf(false) }
                // copiado is remembered here so that the copy state survives recomposition of the
                // email card.
                Cartao { SuporteTelaEmailCartao(p, "suporte@servico.example", ctx, copiado) }
                Cartao { SuporteTelaSenhaCartao(p) }
                // Diagnóstico das vias de consulta DNS (DoH e DoT), para mandar ao suporte.
                val scope = rememberCoroutineScope()
                var relatorio by remember { mutableStateOf("") }
                Cartao {
                    Rotulo("Diagnóstico da proteção")
                    // The text is set to "Testando..." on the main thread and then replaced by the
                    // report computed on IO. Each tap starts another test, and whichever test
                    // finishes last leaves its report on screen.
                    BotaoSuave("Testar conexão") { scope.launch { relatorio = "Testando..."; relatorio = withContext(Dispatchers.IO) { Resolvedor.diagnosticoCompleto() } } }
                    if (relatorio.isNotEmpty()) Corpo(relatorio, p.ink, 12)
                }
                BotaoFantasma("Voltar") { voltar() }
            }
            // Both legal screens share one composable, and the Boolean picks which text is shown.
            Tela.Termos, Tela.Privacidade -> LegalTela(tela == Tela.Privacidade, voltar)
        }
    }
}

/** Coluna rolável comum às telas. */
@Composable
private fun Pagina(conteudo: @Composable ColumnScope.() -> Unit) {
    // Every page scrolls vertically, has the same padding and 14 dp gaps, and always shows the
    // brand mark above its content.
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 18.dp, vertical = 14.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        Marca("Aliança")
        conteudo()
    }
}

/** Formulário de entrada comum a Login e Parear: campos, erro, "Entrar" enquanto preenchido, e voltar. */
@Composable
private fun Entrada(
    hero: @Composable ColumnScope.() -> Unit, campos: @Composable ColumnScope.() -> Unit, preenchido: Boolean, voltar: () -> Unit,
    entrar: suspend (Context, MutableState<Boolean>, MutableState<String>) -> Unit,
) {
    // The carregando and erro holders belong to this form but are handed to the entrar lambda,
    // which has to clear carregando and fill erro itself when the attempt ends.
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    val carregando = remember { mutableStateOf(false) }
    val erro = remember { mutableStateOf("") }
    Pagina {
        Cartao(tipo = "hero", conteudo = hero)
        Cartao(conteudo = campos)
        Erro(erro.value)
        // The button stays disabled while a request runs or the fields are incomplete, which
        // blocks a second submission.
        BotaoPrimario(if (carregando.value) "Entrando..." else "Entrar", habilitado = !carregando.value && preenchido) {
            // The old error is cleared and loading is set before launching, so the label switches
            // to "Entrando..." at once.
            erro.value = ""; carregando.value = true
            scope.launch { entrar(ctx, carregando, erro) }
        }
        BotaoFantasma("Voltar") { voltar() }
    }
}

@Composable
fun Login(aoEntrar: () -> Unit, voltar: () -> Unit) {
    // A password made only of spaces still counts as filled, because senha is checked with
    // isNotEmpty and email with isNotBlank.
    val email = remember { mutableStateOf("") }
    val senha = remember { mutableStateOf("") }
    // LoginCampos returns a ColumnScope block, which is invoked with this inside the fields card.
    Entrada(MainActivityComposables.login, { LoginCampos(email, senha)(this) },
        email.value.isNotBlank() && senha.value.isNotEmpty(), voltar) { ctx, carregando, erro ->
        loginEntrar(ctx, aoEntrar, email, senha, carregando, erro)
    }
}

@Composable
fun Parear(aoEntrar: () -> Unit, voltar: () -> Unit) {
    val codigo = remember { mutableStateOf("") }
    val email = remember { mutableStateOf("") }
    val senha = remember { mutableStateOf("") }
    // All three fields must be filled. The ParearEntrar object is built with the same state
    // holders and then invoked inside the suspend callback.
    Entrada(MainActivityComposables.parear, { ParearCampos(codigo, email, senha)(this) },
        codigo.value.isNotBlank() && email.value.isNotBlank() && senha.value.isNotEmpty(), voltar) { ctx, carregando, erro ->
        ParearEntrar(ctx, aoEntrar, codigo, email, senha, carregando, erro)()
    }
}

// ───────────────────────────── Home

private const val CONSENTIMENTO_VPN = "vpn_divulgacao_aceita"

/**
 * Home shows protection on or off, warnings, the spouse invitation, devices and history. Its
 * consent flag lives under the key CONSENTIMENTO_VPN in its own preferences file.
 */
@Composable
fun Home(onTelaMudou: (Tela) -> Unit) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    val p = LocalPaleta.current
    // The consent flag is kept in a separate preferences file named "renrevex_consent".
    val prefsConsent = remember { ctx.getSharedPreferences("renrevex_consent", Context.MODE_PRIVATE) }
    var me by remember { mutableStateOf(JSONObject()) }
    var aparelhos by remember { mutableStateOf(JSONArray()) }
    // The running state is read from RenrevexVpn only once, at first composition. After that, only
    // ligarVpn and desativar change it here.
    val ativo = remember { mutableStateOf(RenrevexVpn.ativo) }
    val pedindoPin = remember { mutableStateOf(false) }
    val pinDesliga = remember { mutableStateOf("") }
    val pinErro = remember { mutableStateOf("") }
    val verificando = remember { mutableStateOf(false) }
    val mostrarDivulgacao = remember { mutableStateOf(false) }
    val mostrarConvite = remember { mutableStateOf(false) }
    val nomeConjuge = remember { mutableStateOf("") }
    val gerando = remember { mutableStateOf(false) }
    val codigoGerado = remember { mutableStateOf("") }
    val motivoBloqueio = remember { mutableStateOf("") }
    val pausaEm = remember { mutableStateOf("") }
    // This launcher runs the system VPN consent screen. Only RESULT_OK starts the service, and a
    // cancel leaves protection off.
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (it.resultCode == Activity.RESULT_OK) ligarVpn(ctx, ativo, scope)
    }
    // The effect loads once each time Home enters composition. Without a token it returns early
    // and me stays an empty object.
    LaunchedEffect(Unit) {
        val t = Sessao.token ?: return@LaunchedEffect
        val r = withContext(Dispatchers.IO) { MeRequest(t)() }
        if (r.ok) {
            me = r.corpo
            // The dnsId from the profile is stored in the session.
            Sessao.salvar(ctx, dnsId = r.corpo.optString("dnsId"))
            motivoBloqueio.value = r.corpo.optString("motivoBloqueio")
            pausaEm.value = formatarData(r.corpo.optString("pausaEm"))
        }
        // The device list is requested even when the profile request fails, and a missing array
        // becomes an empty list.
        val d = homeDevicesRequest(t)
        if (d.ok) aparelhos = d.corpo.optJSONArray("aparelhos") ?: JSONArray()
    }
    // Before me loads, optString returns an empty string, so the screen treats the user as not a
    // guardian.
    val ehGuardiao = me.optString("papel") == "guardiao"
    val conjuge = me.optString("conjuge")
    val assinatura = { onTelaMudou(Tela.Pagamento) }
    Pagina {
        if (ehGuardiao) Cartao(tipo = "hero") { ResumoCartao(conjuge)(this) }
        // Only one warning card is shown: a block reason takes priority over a pending payment
        // date.
        if (motivoBloqueio.value.isNotEmpty()) Cartao(tipo = "warn") {
            with(CartaoBloqueioContent(ehGuardiao, p, assinatura, motivoBloqueio)) { Content() }
        } else if (pausaEm.value.isNotEmpty()) Cartao(tipo = "warn") { PagamentoPendenteCartao(p, assinatura, pausaEm)(this) }
        // While the PIN is being asked for, its card replaces the protection card. The protection
        // card is styled "hero" when active and "alert" when off.
        if (pedindoPin.value) Cartao(tipo = "alert") {
            with(PinCardContent(conjuge, scope, ctx, pinDesliga, pinErro, verificando, pedindoPin, ativo)) { Content() }
        } else Cartao(tipo = if (ativo.value) "hero" else "alert") {
            ProtecaoCartao(conjuge, me.optBoolean("temPin"), ctx, scope, prefsConsent, launcher, ativo, pedindoPin, pinDesliga, pinErro, mostrarDivulgacao)(this)
        }
        // Sem guardião ainda: convidar, gerar o código e compartilhar.
        if (!ehGuardiao && me.has("papel") && conjuge.isBlank()) Cartao {
            when {
                codigoGerado.value.isNotEmpty() -> CompartilharCodigoCartao(p, ctx, codigoGerado)
                mostrarConvite.value -> ConvidarConjugeCartao(scope, nomeConjuge, gerando, codigoGerado)
                else -> ConvidarGuardiaoCartao(mostrarConvite)
            }
        }
        if (aparelhos.length() > 0) Cartao {
            Rotulo("Aparelhos")
            // Only the first row gets true as its last argument. Each device's status label and
            // style come from its "protegido" flag.
            for (i in 0 until aparelhos.length()) {
                val a = aparelhos.getJSONObject(i)
                val protegido = a.optBoolean("protegido")
                LinhaAparelho(a.optString("nome"), formatarData(a.optString("visto")),
                    if (protegido) "Protegido" else "Desprotegido", if (protegido) "ok" else "bad", i == 0)
            }
        }
        // A missing history array means no history card is shown.
        val historico = me.optJSONArray("historico") ?: JSONArray()
        if (historico.length() > 0) Cartao { HistoricoCartao(historico, p)(this) }
        Cartao { MomentoDificilCartao { onTelaMudou(Tela.Momento) } }
        Cartao { ConviteCasalCartao { onTelaMudou(Tela.Convite) } }
        Cartao {
            AvisosCartao { onTelaMudou(Tela.Avisos) }(this)
            ItemLinha("Jornada", "Seus dias firmes") { onTelaMudou(Tela.Jornada) }
            MinhaAssinaturaCartao(assinatura)(this)
            ItemLinha("Perfil", "Conta, PIN e filhos") { onTelaMudou(Tela.Perfil) }
        }
    }
    // On confirm, consent is stored and ativar is called again. apply() updates the in-memory
    // preferences at once, so this time ativar goes past the consent check to VpnService.prepare.
    if (mostrarDivulgacao.value) AlertDialog(
        onDismissRequest = { mostrarDivulgacao.value = false },
        title = { Text("Proteção por VPN", fontFamily = fonteDisplay) },
        text = {
            Text("O Aliança usa o serviço de VPN do Android só para filtrar as consultas de DNS deste aparelho. " +
                "O restante do tráfego não passa pelo app, e nenhum site visitado é guardado.", fontFamily = fonteCorpo)
        },
        confirmButton = {
            TextButton(onClick = {
                prefsConsent.edit().putBoolean(CONSENTIMENTO_VPN, true).apply()
                mostrarDivulgacao.value = false
                ativar(prefsConsent, ctx, launcher, mostrarDivulgacao, ativo, scope)
            }) { DivulgacaoVpnConcordo(p).invoke(this) }
        },
        dismissButton = { TextButton(onClick = { mostrarDivulgacao.value = false }) { DivulgacaoVpnAgoraNao(p).invoke(this) } },
    )
}

/** Liga a proteção: sem o consentimento salvo, mostra a divulgação; depois pede a permissão de VPN. */
internal fun ativar(prefsConsent: SharedPreferences, context: Context, launcher: ManagedActivityResultLauncher<Intent, ActivityResult>,
                    mostrarDivulgacao: MutableState<Boolean>, ativo: MutableState<Boolean>, scope: CoroutineScope) {
    // Without stored consent this only opens the disclosure dialog and returns. The dialog's
    // confirm button calls ativar again.
    if (!prefsConsent.getBoolean(CONSENTIMENTO_VPN, false)) { mostrarDivulgacao.value = true; return }
    // prepare returns an Intent when the user still has to approve this app as the VPN, and null
    // when it is already approved, which lets ligarVpn start directly.
    val pedido = VpnService.prepare(context)
    if (pedido != null) launcher.launch(pedido) else ligarVpn(context, ativo, scope)
}

private fun ligarVpn(context: Context, ativo: MutableState<Boolean>, scope: CoroutineScope) {
    // The service is started in the foreground with the start action, and ativo is set to true
    // right away without waiting for the service to report back.
    context.startForegroundService(Intent(context, RenrevexVpn::class.java).setAction(RenrevexVpn.ACTION_START))
    ativo.value = true
    // This tells the server about the change right away, using the screen's coroutine scope.
    baterPonto(true, scope)
}

/** Com PIN, pede a senha do guardião antes; sem PIN, desliga direto. */
internal fun pedirDesativar(temPin: Boolean, pedindoPin: MutableState<Boolean>, pinDesliga: MutableState<String>,
                            pinErro: MutableState<String>, context: Context, ativo: MutableState<Boolean>, scope: CoroutineScope) {
    // The PIN input and any old error are cleared before the PIN card opens. Without a PIN,
    // protection is turned off immediately.
    if (temPin) { pinDesliga.value = ""; pinErro.value = ""; pedindoPin.value = true }
    else desativar(context, ativo, scope)
}

internal fun desativar(context: Context, ativo: MutableState<Boolean>, scope: CoroutineScope) {
    // Stopping uses plain startService with the stop action. ativo becomes false and the server is
    // told that protection is off.
    context.startService(Intent(context, RenrevexVpn::class.java).setAction(RenrevexVpn.ACTION_STOP))
    ativo.value = false
    baterPonto(false, scope)
}

/** Avisa o servidor na hora, sem esperar a verificação periódica. */
private fun baterPonto(protegido: Boolean, scope: CoroutineScope) {
    // Without a token nothing is sent. Otherwise heartbeatPonto runs on IO inside the caller's
    // scope, so it is cancelled if that screen leaves composition.
    val t = Sessao.token ?: return
    scope.launch(Dispatchers.IO) { heartbeatPonto(protegido, t) }
}

// ───────────────────────────── Jornada, avisos, convite, momento

/** Carrega a jornada em dados. */
fun carregar(scope: CoroutineScope, dados: MutableState<JSONObject?>) = scope.launch {
    // This is one of several carregar overloads, told apart by their parameters. On failure dados
    // stays as it was, so on first load the journey card is not shown.
    val t = Sessao.token ?: return@launch
    val r = withContext(Dispatchers.IO) { JornadaCarregarR(t)() }
    if (r.ok) dados.value = r.corpo
}

@Composable
fun Jornada(voltar: () -> Unit) {
    val scope = rememberCoroutineScope()
    val p = LocalPaleta.current
    val dados = remember { mutableStateOf<JSONObject?>(null) }
    val confirmar = remember { mutableStateOf(false) }
    // carregar launches its own job in scope and returns at once, so the effect itself ends
    // immediately.
    LaunchedEffect(Unit) { carregar(scope, dados) }
    Pagina {
        dados.value?.let { d ->
            Cartao(tipo = "hero") {
                // The goal falls back to 90 when the server omits "meta"; the other numbers fall
                // back to 0.
                JornadaCartaoCaminhada(d.optInt("dias"), d.optInt("meta", 90), d.optInt("proximoMarco"), d.optInt("faltam"), p)(this)
            }
        }
        // confirmar switches between the reset prompt and its confirmation card. The ::carregar
        // reference resolves to the journey overload from the expected function type.
        if (confirmar.value) Cartao(tipo = "alert") { JornadaCartaoZero(p, scope, confirmar, dados, ::carregar)(this) }
        else Cartao { JornadaCartaoRecomecar(p, confirmar)(this) }
        BotaoFantasma("Voltar") { voltar() }
    }
}

/** Carrega os avisos em msgs. */
fun carregar(scope: CoroutineScope, msgs: MutableState<JSONArray>, carregando: MutableState<Boolean>) = scope.launch {
    val t = Sessao.token ?: return@launch
    // The loading flag brackets the fetch. On failure msgs keeps its old list and only the flag
    // goes back to false.
    carregando.value = true
    val r = withContext(Dispatchers.IO) { AvisosBuscaMensagens(t)() }
    if (r.ok) msgs.value = r.corpo.optJSONArray("mensagens") ?: JSONArray()
    carregando.value = false
}

@Composable
fun Avisos(voltar: () -> Unit) {
    val scope = rememberCoroutineScope()
    val p = LocalPaleta.current
    val msgs = remember { mutableStateOf(JSONArray()) }
    // This starts as true so the "no messages" card does not flash before the first load finishes.
    val carregando = remember { mutableStateOf(true) }
    LaunchedEffect(Unit) { carregar(scope, msgs, carregando) }
    Pagina {
        Display("Avisos", 24)
        for (i in 0 until msgs.value.length()) {
            val aviso = msgs.value.getJSONObject(i)
            Cartao { AvisoCartao(aviso, p, aviso.optBoolean("lida"), scope, aviso.optString("id"), msgs, carregando) }
        }
        // The empty card appears only after loading has ended with zero messages.
        if (msgs.value.length() == 0 && !carregando.value) Cartao { AvisosVazio(p) }
        BotaoFantasma("Voltar") { voltar() }
    }
}

@Composable
fun Convite(voltar: () -> Unit) {
    val scope = rememberCoroutineScope()
    val p = LocalPaleta.current
    val convite = remember { mutableStateOf<JSONObject?>(null) }
    var papel by remember { mutableStateOf("") }
    val quando = remember { mutableStateOf("") }
    val msg = remember { mutableStateOf("") }
    // Recarrega ao abrir e depois de cada envio ou resposta (que muda msg).
    LaunchedEffect(msg.value) {
        val t = Sessao.token ?: return@LaunchedEffect
        val c = conviteTelaCarregarConvite(t)
        val m = conviteTelaCarregarMe(t)
        if (c.ok) convite.value = c.corpo.optJSONObject("convite")
        if (m.ok) papel = m.corpo.optString("papel")
    }
    val c = convite.value
    val estado = c?.optString("estado") ?: ""
    // deMim compares the sender with the user's own role. When there is no invitation, null is
    // compared with a string, so it is false.
    val deMim = c?.optString("de") == papel
    Pagina {
        Cartao(tipo = "hero", conteudo = MainActivityComposables.convite)
        Cartao {
            when {
                c == null || estado == "recusado" -> ConviteTelaBotao(estado, p, scope, msg).invoke(this)
                estado == "enviado" && deMim -> ConviteTelaEnviado(p).invoke(this)
                estado == "enviado" -> ConviteAcoes(p, scope, quando, msg)
                deMim -> ConviteTelaTopou(p, convite).invoke(this)
                else -> ConviteTelaEncontro(p, convite).invoke(this)
            }
        }
        if (c == null || estado == "recusado") Cartao(conteudo = MainActivityComposables.semConvite)
        if (msg.value.isNotEmpty()) Cartao { ConviteMensagem(p, msg) }
        BotaoFantasma("Voltar") { voltar() }
    }
}

@Composable
fun Momento(convite: () -> Unit, voltar: () -> Unit) {
    val p = LocalPaleta.current
    Pagina {
        Cartao(tipo = "hero", conteudo = MainActivityComposables.momento)
        Cartao { MomentoProximoPasso(p, convite)(this) }
        Cartao { MomentoOracao(p)(this) }
        BotaoFantasma("Voltar") { voltar() }
    }
}

// ───────────────────────────── Pagamento

/** Loja: situação da assinatura, conta e a oferta do Google Play. */
fun carregar(scope: CoroutineScope, carregando: MutableState<Boolean>, situacao: MutableState<String>, viaGoogle: MutableState<Boolean>,
             contaId: MutableState<String>, ctx: Context, oferta: MutableState<CobrancaGoogle.Oferta?>) = scope.launch {
    // The loading flag brackets both requests and the offer lookup. The subscription and account
    // fields are only set when their own response is ok.
    val t = Sessao.token ?: return@launch
    carregando.value = true
    val (sub, me) = withContext(Dispatchers.IO) { PagamentoLojaCarregar(t)() }
    if (sub.ok) { situacao.value = sub.corpo.optString("estado"); viaGoogle.value = sub.corpo.optBoolean("viaGoogle") }
    if (me.ok) contaId.value = me.corpo.optString("id")
    // The Play offer is read after the server data. A null offer leads Pagamento to show the error
    // card.
    oferta.value = CobrancaGoogle.oferta(ctx)
    carregando.value = false
}

@Composable
fun Pagamento(voltar: () -> Unit) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    val p = LocalPaleta.current
    val mensagem = remember { mutableStateOf("") }
    val carregando = remember { mutableStateOf(false) }
    Pagina {
        // CobrancaGoogle.LOJA chooses between Google Play billing and the direct card or Pix flow.
        // The remember calls inside each branch keep their own state.
        if (CobrancaGoogle.LOJA) {
            val situacao = remember { mutableStateOf("") }
            val viaGoogle = remember { mutableStateOf(false) }
            val contaId = remember { mutableStateOf("") }
            val oferta = remember { mutableStateOf<CobrancaGoogle.Oferta?>(null) }
            LaunchedEffect(Unit) { carregar(scope, carregando, situacao, viaGoogle, contaId, ctx, oferta) }
            val o = oferta.value
            when {
                carregando.value -> Corpo("Carregando...")
                // An active or trial subscription only shows its status, with no purchase offer.
                situacao.value == "ativa" || situacao.value == "trial" -> Cartao { PagamentoLojaSituacao(situacao, viaGoogle) }
                o == null -> Cartao { PagamentoLojaErro(p, scope, ctx, carregando, situacao, viaGoogle, contaId, oferta) }
                else -> {
                    Cartao(tipo = "hero") { PagamentoLojaPlano(o, p)(this) }
                    Cartao { PagamentoLojaGooglePlay(p)(this) }
                    BotaoAccent("Assinar pela Google Play") {
                        // LocalContext here is the hosting activity, which billing needs. The
                        // callback shows any message and reloads the store data only on success.
                        CobrancaGoogle.comprar(ctx as Activity, contaId.value) { ok, m ->
                            mensagem.value = m ?: ""
                            if (ok) carregar(scope, carregando, situacao, viaGoogle, contaId, ctx, oferta)
                        }
                    }
                    if (mensagem.value.isNotEmpty()) Cartao { PagamentoLojaMensagem(p, mensagem) }
                }
            }
        } else {
            // This is the direct flow. metodo starts as "cartao", which also controls the trial
            // card and the button label.
            val metodo = remember { mutableStateOf("cartao") }
            val cpf = remember { mutableStateOf("") }
            val qrBase64 = remember { mutableStateOf("") }
            val copiaCola = remember { mutableStateOf("") }
            if (metodo.value == "cartao") Cartao(tipo = "hero") { PagamentoTrialContent(p) }
            Cartao { PagamentoMetodoContent(metodo, cpf) }
            BotaoAccent(if (carregando.value) "Enviando..." else if (metodo.value == "cartao") "Assinar com cartão" else "Gerar Pix Automático",
                habilitado = !carregando.value) {
                // Previous results are cleared before the request, so an old QR code never stays
                // next to a new attempt.
                mensagem.value = ""; qrBase64.value = ""; copiaCola.value = ""; carregando.value = true
                scope.launch {
                    val t = Sessao.token ?: return@launch
                    val r = withContext(Dispatchers.IO) { requisicao("mensal", t, metodo, cpf) }
                    carregando.value = false
                    // On failure the server error is shown, or a fixed fallback text when there is
                    // none.
                    mensagem.value = if (r.ok) r.corpo.optString("mensagem") else r.erro ?: "Não foi possível assinar."
                    // optString returns an empty string for missing fields, so the Pix card only
                    // appears when copiaCola comes back non-empty.
                    qrBase64.value = r.corpo.optString("qrBase64")
                    copiaCola.value = r.corpo.optString("copiaCola")
                }
            }
            if (mensagem.value.isNotEmpty()) Cartao { PagamentoMensagem(p, mensagem)(this) }
            if (copiaCola.value.isNotEmpty()) Cartao { PagamentoPixContent(ctx, qrBase64, copiaCola, metodo) }
        }
        BotaoFantasma("Voltar") { voltar() }
    }
}

// ───────────────────────────── Perfil

/** Recarrega o perfil (me + assinatura). */
fun carregar(scope: CoroutineScope, estadoAssinatura: MutableState<String>, planoRot: MutableState<String>,
             emCancelamento: MutableState<Boolean>, restanteMs: MutableState<Long>, temPin: MutableState<Boolean>,
             dependentes: MutableState<JSONArray>, papelU: MutableState<String>, nome: MutableState<String>,
             emailU: MutableState<String>) = scope.launch {
    // This makes two requests in sequence, profile and then subscription. Each one updates its
    // fields only when it succeeds, so a failure keeps the previous values.
    val t = Sessao.token ?: return@launch
    val me = withContext(Dispatchers.IO) { perfilCarregarMe(t) }
    if (me.ok) {
        temPin.value = me.corpo.optBoolean("temPin")
        dependentes.value = me.corpo.optJSONArray("dependentes") ?: JSONArray()
        papelU.value = me.corpo.optString("papel")
        nome.value = me.corpo.optString("nome")
        emailU.value = me.corpo.optString("email")
    }
    val sub = withContext(Dispatchers.IO) { perfilCarregarSubscription(t) }
    if (sub.ok) {
        estadoAssinatura.value = sub.corpo.optString("estado")
        planoRot.value = sub.corpo.optString("plano")
        emCancelamento.value = sub.corpo.optBoolean("emCancelamento")
        restanteMs.value = sub.corpo.optLong("restanteMs")
    }
}

@Composable
fun Perfil(onTelaMudou: (Tela) -> Unit, onTemaMudou: (String) -> Unit, voltar: () -> Unit) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    val p = LocalPaleta.current
    val estadoAssinatura = remember { mutableStateOf("") }
    val planoRot = remember { mutableStateOf("") }
    val emCancelamento = remember { mutableStateOf(false) }
    val restanteMs = remember { mutableStateOf(0L) }
    val temPin = remember { mutableStateOf(false) }
    val dependentes = remember { mutableStateOf(JSONArray()) }
    val papelU = remember { mutableStateOf("") }
    val nome = remember { mutableStateOf("") }
    val emailU = remember { mutableStateOf("") }
    val erro = remember { mutableStateOf("") }
    val msg = remember { mutableStateOf("") }
    var tema by remember { mutableStateOf(Sessao.tema) }
    var foto by remember { mutableStateOf<Bitmap?>(null) }
    // The device-admin state is read when the screen first opens and read again after the admin
    // request activity returns.
    val dpm = remember { ctx.getSystemService(DevicePolicyManager::class.java) }
    val adminCn = remember { ComponentName(ctx, RenrevexAdminReceiver::class.java) }
    val adminAtivo = remember { mutableStateOf(dpm.isAdminActive(adminCn)) }
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) foto = runCatching { ctx.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) } }.getOrNull()
    }
    val adminLauncher = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        adminAtivo.value = dpm.isAdminActive(adminCn)
    }
    val sair = { onTelaMudou(Tela.Onboarding) }
    LaunchedEffect(Unit) { carregar(scope, estadoAssinatura, planoRot, emCancelamento, restanteMs, temPin, dependentes, papelU, nome, emailU) }
    // Contagem da janela de espera do cancelamento.
    LaunchedEffect(emCancelamento.value) {
        // The countdown restarts whenever emCancelamento changes. It subtracts 1000 each second,
        // never going below 0, and stops when the flag turns false or the time reaches 0.
        while (emCancelamento.value && restanteMs.value > 0) { delay(1000); restanteMs.value = (restanteMs.value - 1000).coerceAtLeast(0) }
    }
    val seg = restanteMs.value / 1000
    // This formats minutes and seconds. For example, restanteMs 65000 gives seg 65, which shows as
    // "01:05".
    val relogio = "%02d:%02d".format(seg / 60, seg % 60)
    Pagina {
        Cartao { with(PerfilCardContent(picker, p, foto, nome, emailU)) { invoke() } }
        // A chosen theme is stored in the session and also pushed up to the activity's temaAtual,
        // which recomposes RenrevexTheme.
        Cartao { PerfilAparencia(tema) { tema = it; Sessao.salvar(ctx, tema = it); onTemaMudou(it) }(this) }
        Cartao {
            PerfilAssinatura(p, estadoAssinatura, planoRot)(this)
            MinhaAssinaturaCartao { onTelaMudou(Tela.Pagamento) }(this)
        }
        Cartao {
            // The remember calls inside the card lambdas keep their state for each call site
            // across recompositions.
            PerfilPinCard(p, scope, temPin, remember { mutableStateOf("") }, erro, msg, estadoAssinatura, planoRot,
                emCancelamento, restanteMs, dependentes, papelU, nome, emailU)()
        }
        Cartao {
            PerfilFilhosCartao(scope, dependentes, p, remember { mutableStateOf(false) }, remember { mutableStateOf("") },
                remember { mutableStateOf("") }, estadoAssinatura, planoRot, emCancelamento, restanteMs, temPin, papelU, nome, emailU, erro)
        }
        Cartao { with(PerfilCartao(scope, p, remember { mutableStateOf("") }, remember { mutableStateOf("") })) { Cartao() } }
        PerfilProtecaoAdmin(p, scope, dpm, adminCn, adminLauncher, adminAtivo, remember { mutableStateOf(false) },
            remember { mutableStateOf("") }, erro)
        // The cancellation card is hidden until the subscription state is known, and also when it
        // is "cancelada".
        if (estadoAssinatura.value.isNotEmpty() && estadoAssinatura.value != "cancelada") Cartao {
            with(PerfilCancelamentoCartao(p, relogio, scope, emCancelamento, restanteMs, msg, estadoAssinatura, planoRot,
                temPin, dependentes, papelU, nome, emailU, erro)) { Content() }
        }
        Erro(erro.value)
        if (msg.value.isNotEmpty()) Corpo(msg.value, p.accent)
        Cartao {
            with(PerfilLinksContent({ onTelaMudou(Tela.Suporte) }, { onTelaMudou(Tela.Termos) }, { onTelaMudou(Tela.Privacidade) })) { invoke() }
        }
        val erroSair = remember { mutableStateOf("") }
        // Signing out and deleting the account both finish through sair, which returns to
        // Onboarding. Each one has its own error holder shown under its card.
        Cartao { SairContaCartao(p, scope, ctx, sair, remember { mutableStateOf("") }, erroSair)(this); Erro(erroSair.value) }
        val erroExcluir = remember { mutableStateOf("") }
        Cartao(tipo = "alert") {
            ExcluirContaCartao(p, scope, ctx, dpm, adminCn, sair, remember { mutableStateOf(false) },
                remember { mutableStateOf("") }, erroExcluir)(this)
            Erro(erroExcluir.value)
        }
        BotaoFantasma("Voltar") { voltar() }
    }
}

@Composable
fun LegalTela(privacidade: Boolean, voltar: () -> Unit) {
    val p = LocalPaleta.current
    Pagina {
        // The same Boolean chooses both the title and the body text.
        Display(if (privacidade) "Política de privacidade" else "Termos de uso", 24)
        Cartao { if (privacidade) LegalTelaPrivacidade(p)(this) else LegalTelaTermos(p)(this) }
        BotaoFantasma("Voltar") { voltar() }
    }
}
