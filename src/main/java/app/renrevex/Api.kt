/*
 * Wraps a JSON-over-HTTP backend. Each endpoint function builds a JSONObject body (or none, for
 * GETs) and hands it to post or get. Those attach a Bearer header when a token is given and pass
 * the request to executar. executar runs the call synchronously on one shared client, parses the
 * reply as JSON and folds success, server error and connection failure into a single Resultado.
 * Calls block the calling thread, so they must not run on the main thread.
 */
package app.renrevex

import java.util.concurrent.TimeUnit

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONException
import org.json.JSONObject

/** Cliente HTTP simples para a nossa API. */
object Api {
    /** Setting renrevex.api (a JVM system property) points the app at another server. */
    private val BASE = System.getProperty("renrevex.api") ?: "https://api.servico.example:8443"
    /**
     * Content type for every POST body.
     */
    private val JSON = "application/json".toMediaType()
    /**
     * Built on first request and then reused by all calls. The whole call is capped at 20 seconds
     * even though connect and read each allow 15.
     */
    private val client by lazy {
        OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS).readTimeout(15, TimeUnit.SECONDS)
            .callTimeout(20, TimeUnit.SECONDS).build()
    }

    /**
     * ok is true only for a 2xx status. corpo is the parsed body, or an empty object. erro is null
     * on success; otherwise it holds the server's "erro" field, "Erro <code>", or a connection
     * message.
     */
    data class Resultado(val ok: Boolean, val corpo: JSONObject, val erro: String?)

    // ---------- endpoints ----------
    fun signup(nome: String, email: String, senha: String, genero: String): Resultado =
        post("/auth/signup", JSONObject().put("nome", nome).put("email", email).put("senha", senha).put("genero", genero), null)

    /**
     * Like signup and parear, this passes a null token, so no Authorization header is sent.
     */
    fun login(email: String, senha: String): Resultado =
        post("/auth/login", JSONObject().put("email", email).put("senha", senha), null)

    fun parear(codigo: String, email: String, senha: String): Resultado =
        post("/auth/guardiao/entrar", JSONObject().put("codigo", codigo).put("email", email).put("senha", senha), null)

    /**
     * GET with no body; only the token identifies the user.
     */
    fun me(token: String): Resultado = get("/me", token)

    fun assinar(cpfCnpj: String, plano: String, billingType: String, token: String): Resultado =
        post("/billing/assinar", JSONObject().put("cpfCnpj", cpfCnpj).put("plano", plano).put("billingType", billingType), token)

    // Pix automático (assinatura recorrente no banco).
    fun pixAutomatico(cpfCnpj: String, plano: String, token: String): Resultado =
        post("/billing/pix-automatico", JSONObject().put("cpfCnpj", cpfCnpj).put("plano", plano), token)

    fun subscription(token: String): Resultado = get("/subscription", token)

    fun devices(token: String): Resultado = get("/devices", token)

    fun heartbeat(protegido: Boolean, token: String): Resultado =
        post("/app/heartbeat", JSONObject().put("protegido", protegido), token)

    // -------- jornada --------
    fun journey(token: String): Resultado = get("/journey", token)
    /**
     * Sends "{}" as the body rather than an empty one.
     */
    fun recaida(token: String): Resultado = post("/journey/recaida", JSONObject(), token)

    // -------- mensagens --------
    fun messages(token: String): Resultado = get("/messages", token)
    /**
     * id is inserted directly into the path segment.
     */
    fun lerMensagem(id: String, token: String): Resultado = post("/messages/$id/lida", JSONObject(), token)
    fun enviarConvite(token: String): Resultado = post("/convite", JSONObject(), token)
    fun responderConvite(aceita: Boolean, quando: String, token: String): Resultado =
        post("/convite/responder", JSONObject().put("aceita", aceita).put("quando", quando), token)
    fun getConvite(token: String): Resultado = get("/convite", token)

    /**
     * Single-step cancel; the two-stage flow below uses separate confirm and withdraw endpoints.
     */
    fun cancelar(token: String): Resultado = post("/subscription/cancelar", JSONObject(), token)

    // cancelamento em duas etapas: confirmar e desistir
    fun cancelarConfirmar(token: String): Resultado = post("/subscription/cancelar/confirmar", JSONObject(), token)
    fun cancelarDesistir(token: String): Resultado = post("/subscription/cancelar/desistir", JSONObject(), token)

    fun logout(pin: String, token: String): Resultado = post("/auth/logout", JSONObject().put("pin", pin), token)

    /**
     * The annotation only declares the exception for Java callers; failures inside post still come
     * back as a Resultado.
     */
    @Throws(JSONException::class)
    fun googleConfirmar(purchaseToken: String, produto: String, token: String): Resultado =
        post("/billing/google/confirmar", JSONObject().put("purchaseToken", purchaseToken).put("produto", produto), token)

    /** Exclui a conta. Exige a senha. */
    fun excluirConta(senha: String, token: String): Resultado =
        post("/conta/excluir", JSONObject().put("senha", senha), token)
    fun definirPin(pin: String, token: String): Resultado = post("/household/pin", JSONObject().put("pin", pin), token)
    fun verificarPin(pin: String, token: String): Resultado = post("/household/verificar-pin", JSONObject().put("pin", pin), token)
    /**
     * Alias that hits the same confirm endpoint as cancelarConfirmar.
     */
    fun cancelarConfirmarSub(token: String): Resultado = cancelarConfirmar(token)
    fun codigoComputador(token: String): Resultado = post("/devices/codigo-vinculo", JSONObject(), token)
    // Emparelhamento guardião
    fun gerarCodigoGuardiao(nome: String, token: String): Resultado =
        post("/household/guardiao", JSONObject().put("nome", nome), token)
    /**
     * When idade is null the key is left out entirely, so a call with null sends only {"nome":
     * ...}.
     */
    fun criarDependente(nome: String, idade: Int?, token: String): Resultado =
        post("/household/dependente", JSONObject().put("nome", nome).apply { idade?.let { put("idade", it) } }, token)

    /** Registra no servidor o token de push (FCM). */
    @Throws(JSONException::class)
    fun registrarPushToken(fcmToken: String, token: String): Resultado =
        post("/app/push-token", JSONObject().put("fcmToken", fcmToken), token)

    // ---------- transporte ----------
    private fun post(path: String, json: JSONObject, token: String?): Resultado {
        // Any exception while building or executing the request becomes ok=false with the
        // exception message in erro.
        try {
            val b = Request.Builder().url(BASE + path)
                .post(json.toString().toRequestBody(JSON))
            // The header is added only when a token is present.
            if (token != null) b.header("Authorization", "Bearer $token")
            return executar(b.build())
        } catch (e: Exception) { return Resultado(false, JSONObject(), "Falha de conexão: ${e.message}") }
    }

    /**
     * Same flow as post, without a body.
     */
    private fun get(path: String, token: String?): Resultado {
        try {
            val b = Request.Builder().url(BASE + path).get()
            if (token != null) b.header("Authorization", "Bearer $token")
            return executar(b.build())
        } catch (e: Exception) { return Resultado(false, JSONObject(), "Falha de conexão: ${e.message}") }
    }

    private fun executar(req: Request): Resultado {
        // execute blocks until the reply arrives or a timeout fires; use closes the response
        // afterwards.
        client.newCall(req).execute().use { resp ->
            val texto = resp.body?.string() ?: ""
            // An empty body or one that is not JSON becomes an empty object. For example, an HTML
            // 502 page gives {}, so erro ends up as "Erro 502".
            val corpo = if (texto.isNotEmpty()) runCatching { JSONObject(texto) }.getOrElse { JSONObject() } else JSONObject()
            // isSuccessful covers codes 200 to 299. Any other status keeps the parsed body so
            // callers can read extra fields.
            return if (resp.isSuccessful) Resultado(true, corpo, null)
                   else Resultado(false, corpo, corpo.optString("erro", "Erro ${resp.code}"))
        }
    }
}
