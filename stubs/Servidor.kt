// Stand-in server (stubs/): a small working replacement for the app's API server and its DoH
// resolver, which can't be had. It is built and run with the tests: okhttp3 MockWebServer with a
// Dispatcher, in-process on 127.0.0.1 at the port that the settings renrevex.api and renrevex.doh
// name (pom.xml). All state lives in memory. Billing (/billing/*, the store) is a plain stand-in
// that answers unpaid; only a test's own call (marcarPago) marks a household paid.
//
// What it answers (JSON unless said; errors are {"erro": "..."} with a 4xx status):
//   POST /auth/signup {nome,email,senha,genero}      -> {token, usuario:{id,nome,email,genero,papel}}
//   POST /auth/login {email,senha}                   -> same; 401 on a wrong password
//   POST /auth/guardiao/entrar {codigo,email,senha}  -> same, papel "guardiao", with the 6-digit household code
//   GET  /me -> {id,nome,email,genero,papel,conjuge,temPin,dependentes:[{nome,idade}],
//                historico:[{ts,tipo,titulo,corpo}] newest first, dnsId, motivoBloqueio ("sem_cartao" |
//                "pagamento" | ""), pausaEm (ISO date or "")}
//   POST /household/guardiao {nome} -> {codigoPareamento};  POST /household/pin {pin} -> {ok} (once only)
//   POST /household/verificar-pin {pin} -> {ok: right PIN};  POST /household/dependente {nome,idade?} -> {ok}
//   POST /devices/codigo-vinculo -> {codigo, validadeMin};  GET /devices -> {aparelhos:[{nome,protegido,visto}]}
//   POST /app/heartbeat {protegido} -> {ok};  POST /app/push-token {fcmToken} -> {ok}
//   GET  /journey -> {dias,meta,proximoMarco (0 past the last),faltam};  POST /journey/recaida -> {ok}
//   GET  /messages -> {mensagens:[{id,titulo,corpo,lida,ts}]};  POST /messages/{id}/lida -> {ok}
//   GET  /convite -> {convite: null | {estado: "enviado"|"aceito"|"recusado", de: papel, quando}}
//   POST /convite -> {ok};  POST /convite/responder {aceita,quando} -> {ok}
//   GET  /subscription -> {estado ("" | pendente | trial | ativa | vencida | cancelada), plano,
//                          emCancelamento, restanteMs, viaGoogle}
//   POST /subscription/cancelar -> {ok,restanteMs} (opens the waiting window);
//        /subscription/cancelar/confirmar (only after the window), /subscription/cancelar/desistir -> {ok}
//   POST /auth/logout {pin} (the household PIN, when one is set);  POST /conta/excluir {senha} -> {ok}
//   POST /billing/assinar {cpfCnpj,plano,billingType} -> {ok,estado:"pendente",mensagem}
//   POST /billing/pix-automatico {cpfCnpj,plano} -> {ok,estado:"pendente",mensagem,copiaCola,qrBase64 (PNG)}
//   POST /billing/google/confirmar -> 402, never confirmed
//   POST /dns-query[/<dnsId>] (application/dns-message) -> A records from TABELA, NXDOMAIN otherwise;
//        for a paid household (its dnsId in the path) the names in BLOQUEADOS answer 0.0.0.0
package app.renrevex.stubs

import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.URI
import java.time.Instant
import java.time.temporal.ChronoUnit
import java.util.Base64
import java.util.UUID
import javax.imageio.ImageIO
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object Servidor {
    /** Waiting window that a cancellation opens. */
    const val JANELA_MS = 10 * 60 * 1000L
    private val MARCOS = listOf(7, 21, 66, 90)
    private val TABELA = mapOf(
        "google.com" to "198.51.100.14", "example.com" to "198.51.100.34",
        "conteudo-adulto.example" to "198.51.100.66", "apostas.example" to "198.51.100.67",
    )
    private val BLOQUEADOS = setOf("conteudo-adulto.example", "apostas.example")

    class Casa {
        val dnsId = "c" + aleatorio("0123456789abcdef", 12)
        val membros = mutableListOf<Conta>()
        var codigoPareamento: String? = null
        var nomeConvidado = ""
        var pin: String? = null
        val dependentes = JSONArray()
        val historico = mutableListOf<JSONObject>()
        var convite: JSONObject? = null
        var assinatura = ""
        var pausaEm = ""
        var cancelarAte: Long? = null
    }

    class Conta(val id: String, val nome: String, val email: String, val senha: String, val genero: String,
                val papel: String, val casa: Casa) {
        var protegido: Boolean? = null
        var visto = ""
        var pushToken: String? = null
        var inicioJornada: Instant = Instant.now()
        val mensagens = mutableListOf<JSONObject>()
    }

    private val contas = mutableMapOf<String, Conta>()
    private val tokens = mutableMapOf<String, Conta>()
    private var servidor: MockWebServer? = null
    private var ids = 0

    /** Starts once, at the port of the renrevex.api setting. */
    @Synchronized
    fun iniciar() {
        if (servidor != null) return
        val porta = URI(System.getProperty("renrevex.api") ?: error("renrevex.api is not set")).port
        servidor = MockWebServer().apply {
            dispatcher = object : Dispatcher() {
                override fun dispatch(request: RecordedRequest) = atender(request)
            }
            start(InetAddress.getByName("127.0.0.1"), porta)
        }
    }

    // ───── test hooks: only a test's own call uses these
    @Synchronized fun conta(email: String): Conta? = contas[email.lowercase()]
    @Synchronized fun marcarPago(email: String, estado: String = "ativa") {
        val casa = contas.getValue(email.lowercase()).casa
        casa.assinatura = estado
        casa.pausaEm = if (estado == "vencida") Instant.now().plus(3, ChronoUnit.DAYS).toString() else ""
    }
    @Synchronized fun encerrarJanela(email: String) { contas.getValue(email.lowercase()).casa.cancelarAte = System.currentTimeMillis() }
    @Synchronized fun voltarJornada(email: String, dias: Long) {
        contas.getValue(email.lowercase()).inicioJornada = Instant.now().minus(dias, ChronoUnit.DAYS)
    }

    @Synchronized
    private fun atender(r: RecordedRequest): MockResponse = try {
        val caminho = r.requestUrl!!.encodedPath
        if (caminho == "/dns-query" || caminho.startsWith("/dns-query/")) doh(r, caminho.removePrefix("/dns-query").removePrefix("/"))
        else {
            val texto = r.body.readUtf8()
            val corpo = if (texto.isBlank()) JSONObject() else JSONObject(texto)
            val token = r.getHeader("Authorization")?.removePrefix("Bearer ")
            when ("${r.method} $caminho") {
                "POST /auth/signup" -> signup(corpo)
                "POST /auth/login" -> login(corpo)
                "POST /auth/guardiao/entrar" -> parear(corpo)
                else -> tokens[token]?.let { rota(r.method!!, caminho, corpo, it, token!!) } ?: erro(401, "Sessão expirada. Entre de novo.")
            }
        }
    } catch (e: JSONException) {
        erro(400, "Pedido inválido.")
    }

    private fun signup(c: JSONObject): MockResponse {
        val nome = c.optString("nome").trim()
        val email = c.optString("email").trim().lowercase()
        val senha = c.optString("senha")
        if (nome.isEmpty() || !email.contains("@")) return erro(400, "Informe nome e e-mail.")
        if (senha.length < 6) return erro(400, "A senha precisa de 6 caracteres ou mais.")
        if (email in contas) return erro(409, "Este e-mail já tem conta.")
        return entrar(criarConta(nome, email, senha, c.optString("genero", "ele"), "titular", Casa()))
    }

    private fun login(c: JSONObject): MockResponse {
        val conta = contas[c.optString("email").trim().lowercase()]
        if (conta == null || conta.senha != c.optString("senha")) return erro(401, "E-mail ou senha incorretos.")
        return entrar(conta)
    }

    private fun parear(c: JSONObject): MockResponse {
        val codigo = c.optString("codigo").trim()
        val casa = contas.values.map { it.casa }.firstOrNull { codigo.isNotEmpty() && it.codigoPareamento == codigo }
            ?: return erro(404, "Código inválido.")
        val email = c.optString("email").trim().lowercase()
        if (!email.contains("@")) return erro(400, "Informe seu e-mail.")
        if (c.optString("senha").length < 6) return erro(400, "A senha precisa de 6 caracteres ou mais.")
        if (email in contas) return erro(409, "Este e-mail já tem conta.")
        val titular = casa.membros.first()
        casa.codigoPareamento = null
        val conta = criarConta(casa.nomeConvidado, email, c.optString("senha"),
            if (titular.genero == "ela") "ele" else "ela", "guardiao", casa)
        evento(casa, "pareamento", "Guardião conectado", "${conta.nome} entrou com o código.")
        avisar(titular, "Seu cônjuge entrou", "${conta.nome} entrou com o código. Agora vocês caminham juntos.")
        return entrar(conta)
    }

    private fun rota(metodo: String, caminho: String, c: JSONObject, eu: Conta, token: String): MockResponse {
        val casa = eu.casa
        val outro = casa.membros.firstOrNull { it !== eu }
        val agora = System.currentTimeMillis()
        return when ("$metodo $caminho") {
            "GET /me" -> ok(JSONObject().put("id", eu.id).put("nome", eu.nome).put("email", eu.email)
                .put("genero", eu.genero).put("papel", eu.papel).put("conjuge", outro?.nome ?: "")
                .put("temPin", casa.pin != null).put("dependentes", casa.dependentes)
                .put("historico", JSONArray(casa.historico.reversed())).put("dnsId", casa.dnsId)
                .put("motivoBloqueio", when (casa.assinatura) { "", "cancelada" -> "sem_cartao"; "pendente" -> "pagamento"; else -> "" })
                .put("pausaEm", casa.pausaEm))
            "POST /household/guardiao" -> when {
                eu.papel != "titular" -> erro(403, "Só o titular convida o guardião.")
                outro != null -> erro(409, "Seu cônjuge já entrou.")
                c.optString("nome").isBlank() -> erro(400, "Informe o nome do cônjuge.")
                else -> {
                    var codigo: String
                    do codigo = aleatorio("0123456789", 6) while (contas.values.any { it.casa.codigoPareamento == codigo })
                    casa.codigoPareamento = codigo
                    casa.nomeConvidado = c.getString("nome").trim()
                    ok(JSONObject().put("codigoPareamento", codigo))
                }
            }
            "POST /household/pin" -> when {
                !c.optString("pin").matches(Regex("\\d{4}")) -> erro(400, "O PIN tem 4 dígitos.")
                casa.pin != null -> erro(409, "O PIN já foi definido. Para trocar, fale com o suporte.")
                else -> { casa.pin = c.getString("pin"); ok() }
            }
            "POST /household/verificar-pin" -> ok(JSONObject().put("ok", casa.pin != null && casa.pin == c.optString("pin")))
            "POST /household/dependente" -> if (c.optString("nome").isBlank()) erro(400, "Informe o nome.") else {
                casa.dependentes.put(JSONObject().put("nome", c.getString("nome").trim()).apply { if (c.has("idade")) put("idade", c.getInt("idade")) })
                ok()
            }
            "POST /devices/codigo-vinculo" -> ok(JSONObject().put("codigo", aleatorio("ABCDEFGHJKLMNPQRSTUVWXYZ23456789", 6)).put("validadeMin", 15))
            "GET /devices" -> ok(JSONObject().put("aparelhos", JSONArray(casa.membros.filter { it.protegido != null }.map {
                JSONObject().put("nome", "Celular de ${it.nome}").put("protegido", it.protegido).put("visto", it.visto)
            })))
            "POST /app/heartbeat" -> {
                val protegido = c.getBoolean("protegido")
                if (protegido && eu.protegido != true) evento(casa, "protecao_on", "Proteção ativada", "${eu.nome} ativou a proteção.")
                if (!protegido && eu.protegido == true) {
                    evento(casa, "protecao_off", "Proteção desligada", "A proteção de ${eu.nome} foi desligada.")
                    avisar(outro, "Proteção desligada", "A proteção de ${eu.nome} foi desligada.")
                }
                eu.protegido = protegido
                eu.visto = Instant.now().toString()
                ok()
            }
            "POST /app/push-token" -> { eu.pushToken = c.getString("fcmToken"); ok() }
            "GET /journey" -> {
                val dias = ChronoUnit.DAYS.between(eu.inicioJornada, Instant.now()).toInt()
                val prox = MARCOS.firstOrNull { it > dias } ?: 0
                ok(JSONObject().put("dias", dias).put("meta", MARCOS.last()).put("proximoMarco", prox)
                    .put("faltam", if (prox > 0) prox - dias else 0))
            }
            "POST /journey/recaida" -> { eu.inicioJornada = Instant.now(); ok() }
            "GET /messages" -> ok(JSONObject().put("mensagens", JSONArray(eu.mensagens.reversed())))
            "GET /convite" -> ok(JSONObject().put("convite", casa.convite ?: JSONObject.NULL))
            "POST /convite" -> when {
                outro == null -> erro(409, "Seu cônjuge precisa entrar na conta primeiro.")
                casa.convite?.optString("estado") == "enviado" -> erro(409, "Já há um convite esperando resposta.")
                else -> {
                    casa.convite = JSONObject().put("estado", "enviado").put("de", eu.papel).put("quando", "")
                    avisar(outro, "Um convite para vocês dois", "${eu.nome} quer um tempo a sós com você.")
                    ok()
                }
            }
            "POST /convite/responder" -> {
                val convite = casa.convite
                if (convite == null || convite.optString("estado") != "enviado" || convite.optString("de") == eu.papel)
                    erro(409, "Nenhum convite para responder.")
                else {
                    val aceita = c.getBoolean("aceita")
                    convite.put("estado", if (aceita) "aceito" else "recusado").put("quando", if (aceita) c.optString("quando") else "")
                    avisar(outro, if (aceita) "Convite aceito" else "Convite recusado",
                        if (aceita) "${eu.nome} topou: ${c.optString("quando")}." else "${eu.nome} não pôde agora.")
                    ok()
                }
            }
            "GET /subscription" -> ok(JSONObject().put("estado", casa.assinatura).put("plano", "mensal")
                .put("emCancelamento", casa.cancelarAte != null)
                .put("restanteMs", casa.cancelarAte?.let { (it - agora).coerceAtLeast(0) } ?: 0).put("viaGoogle", false))
            "POST /subscription/cancelar" -> if (casa.assinatura == "" || casa.assinatura == "cancelada") erro(409, "Nenhuma assinatura para cancelar.") else {
                if (casa.cancelarAte == null) {
                    casa.cancelarAte = agora + JANELA_MS
                    avisar(outro, "Pedido de cancelamento", "${eu.nome} pediu para cancelar a assinatura.")
                }
                ok(JSONObject().put("ok", true).put("restanteMs", casa.cancelarAte!! - agora))
            }
            "POST /subscription/cancelar/confirmar" -> when {
                casa.cancelarAte == null -> erro(409, "Nenhum cancelamento em andamento.")
                agora < casa.cancelarAte!! -> erro(409, "Ainda na janela de espera.")
                else -> { casa.assinatura = "cancelada"; casa.cancelarAte = null; ok() }
            }
            "POST /subscription/cancelar/desistir" ->
                if (casa.cancelarAte == null) erro(409, "Nenhum cancelamento em andamento.") else { casa.cancelarAte = null; ok() }
            "POST /auth/logout" -> if (casa.pin != null && casa.pin != c.optString("pin")) erro(403, "PIN incorreto.") else {
                tokens.remove(token); ok()
            }
            "POST /conta/excluir" -> if (c.optString("senha") != eu.senha) erro(403, "Senha incorreta.") else {
                contas.remove(eu.email); tokens.values.removeAll { it === eu }; casa.membros.remove(eu)
                avisar(outro, "Conta excluída", "${eu.nome} excluiu a conta.")
                ok()
            }
            "POST /billing/assinar", "POST /billing/pix-automatico" -> {
                val doc = c.optString("cpfCnpj").filter(Char::isDigit)
                if (!documentoValido(doc)) erro(400, "Informe um CPF ou CNPJ válido.") else {
                    // unpaid: the charge stays pending
                    if (casa.assinatura != "ativa") casa.assinatura = "pendente"
                    val r = JSONObject().put("ok", true).put("estado", casa.assinatura)
                    if (caminho.endsWith("assinar")) ok(r.put("mensagem", "Assinatura criada. A cobrança fica pendente até o pagamento ser confirmado."))
                    else {
                        val copiaCola = brCode(doc, eu.id)
                        ok(r.put("mensagem", "Autorize o Pix Automático no app do seu banco.").put("copiaCola", copiaCola).put("qrBase64", qrPng(copiaCola)))
                    }
                }
            }
            "POST /billing/google/confirmar" -> erro(402, "Compra não confirmada pela loja.")
            else -> Regex("/messages/([^/]+)/lida").matchEntire(caminho)?.takeIf { metodo == "POST" }?.let { m ->
                val msg = eu.mensagens.firstOrNull { it.getString("id") == m.groupValues[1] } ?: return erro(404, "Aviso não encontrado.")
                msg.put("lida", true); ok()
            } ?: erro(404, "Não encontrado.")
        }
    }

    // ───── DoH (RFC 8484 POST): one question, A answers
    private fun doh(r: RecordedRequest, dnsId: String): MockResponse {
        // Only POST is served; a GET carrying a dns parameter, which RFC 8484 servers must also
        // accept, gets 415 here.
        if (r.method != "POST" || r.getHeader("Content-Type")?.startsWith("application/dns-message") != true)
            return MockResponse().setResponseCode(415)
        val q = r.body.readByteArray()
        if (q.size < 17) return MockResponse().setResponseCode(400)
        val rotulos = mutableListOf<String>()
        var i = 12
        while (q[i].toInt() != 0) {
            val n = q[i].toInt() and 0xFF
            rotulos += String(q, i + 1, n, Charsets.US_ASCII); i += n + 1
        }
        val tipo = ((q[i + 1].toInt() and 0xFF) shl 8) or (q[i + 2].toInt() and 0xFF)
        val nome = rotulos.joinToString(".").lowercase()
        val paga = contas.values.any { it.casa.dnsId == dnsId && it.casa.assinatura == "ativa" }
        val ip = if (paga && nome in BLOQUEADOS) "0.0.0.0" else TABELA[nome]
        val resposta = ByteArrayOutputStream()
        resposta.write(q, 0, 2)
        resposta.write(0x80 or (q[2].toInt() and 0x01))            // QR, RD as asked
        resposta.write(0x80 or if (ip == null) 3 else 0)            // RA, NXDOMAIN when unknown
        // A known name asked for any type other than A, such as AAAA, gets NOERROR with no answer
        // here, while a real resolver would look that type up; an unknown name gets NXDOMAIN for
        // every type.
        val comResposta = ip != null && tipo == 1
        // The counts are fixed at one question, zero or one answer, and no authority or additional
        // records. An EDNS OPT record in the query is therefore never echoed back, as an
        // EDNS-aware resolver would do.
        resposta.write(byteArrayOf(0, 1, 0, if (comResposta) 1 else 0, 0, 0, 0, 0))
        resposta.write(q, 12, i + 5 - 12)                           // the question as asked
        if (comResposta) {
            // Each answer points back to the question name and carries the same fixed TTL, unlike
            // a real resolver, whose TTLs come from the record and count down.
            resposta.write(byteArrayOf(0xC0.toByte(), 12, 0, 1, 0, 1, 0, 0, 1, 44, 0, 4))
            resposta.write(InetAddress.getByName(ip).address)
        }
        return MockResponse().setHeader("Content-Type", "application/dns-message").setBody(Buffer().write(resposta.toByteArray()))
    }

    // ───── helpers
    private fun criarConta(nome: String, email: String, senha: String, genero: String, papel: String, casa: Casa) =
        Conta("u${++ids}", nome, email, senha, genero, papel, casa).also { contas[email] = it; casa.membros += it }

    private fun entrar(conta: Conta): MockResponse {
        val token = UUID.randomUUID().toString()
        tokens[token] = conta
        return ok(JSONObject().put("token", token).put("usuario", JSONObject().put("id", conta.id).put("nome", conta.nome)
            .put("email", conta.email).put("genero", conta.genero).put("papel", conta.papel)))
    }

    private fun evento(casa: Casa, tipo: String, titulo: String, corpo: String) {
        casa.historico += JSONObject().put("ts", Instant.now().toString()).put("tipo", tipo).put("titulo", titulo).put("corpo", corpo)
    }

    private fun avisar(para: Conta?, titulo: String, corpo: String) {
        para?.mensagens?.add(JSONObject().put("id", "m${++ids}").put("titulo", titulo).put("corpo", corpo)
            .put("lida", false).put("ts", Instant.now().toString()))
    }

    private fun ok(json: JSONObject = JSONObject().put("ok", true)) =
        MockResponse().setHeader("Content-Type", "application/json").setBody(json.toString())

    private fun erro(status: Int, texto: String) =
        MockResponse().setResponseCode(status).setHeader("Content-Type", "application/json").setBody(JSONObject().put("erro", texto).toString())

    private fun aleatorio(letras: String, n: Int) = (1..n).map { letras.random() }.joinToString("")

    /** CPF (11 digits) or CNPJ (14 digits) with valid check digits. */
    private fun documentoValido(d: String): Boolean {
        fun dv(base: String, pesos: List<Int>): Int = (base.indices.sumOf { (base[it] - '0') * pesos[it] } % 11).let { if (it < 2) 0 else 11 - it }
        if (d.toSet().size == 1) return false
        return when (d.length) {
            11 -> dv(d.take(9), (10 downTo 2).toList()) == d[9] - '0' && dv(d.take(10), (11 downTo 2).toList()) == d[10] - '0'
            14 -> {
                val p1 = listOf(5, 4, 3, 2, 9, 8, 7, 6, 5, 4, 3, 2)
                dv(d.take(12), p1) == d[12] - '0' && dv(d.take(13), listOf(6) + p1) == d[13] - '0'
            }
            else -> false
        }
    }

    /** Pix copy-paste code (EMV BR Code: ID-length-value fields, CRC16-CCITT at the end). */
    private fun brCode(doc: String, conta: String): String {
        fun campo(id: String, valor: String) = id + valor.length.toString().padStart(2, '0') + valor
        val txid = "REN" + conta.uppercase() + aleatorio("ABCDEFGHJKLMNPQRSTUVWXYZ0123456789", 10)
        val semCrc = campo("00", "01") + campo("26", campo("00", "br.gov.bcb.pix") + campo("01", "pix@servico.example")) +
            campo("52", "0000") + campo("53", "986") + campo("54", "9.90") + campo("58", "BR") +
            campo("59", "ALIANCA") + campo("60", "SAO PAULO") + campo("62", campo("05", txid) + campo("50", doc)) + "6304"
        var crc = 0xFFFF
        for (b in semCrc.toByteArray()) {
            crc = crc xor ((b.toInt() and 0xFF) shl 8)
            repeat(8) { crc = if (crc and 0x8000 != 0) (crc shl 1) xor 0x1021 else crc shl 1 }
        }
        return semCrc + "%04X".format(crc and 0xFFFF)
    }

    /** The code as a QR image, PNG in Base64. */
    private fun qrPng(texto: String): String {
        val m = QRCodeWriter().encode(texto, BarcodeFormat.QR_CODE, 240, 240)
        val img = BufferedImage(m.width, m.height, BufferedImage.TYPE_INT_RGB)
        for (x in 0 until m.width) for (y in 0 until m.height) img.setRGB(x, y, if (m[x, y]) 0x000000 else 0xFFFFFF)
        val png = ByteArrayOutputStream().also { ImageIO.write(img, "png", it) }
        return Base64.getEncoder().encodeToString(png.toByteArray())
    }
}
