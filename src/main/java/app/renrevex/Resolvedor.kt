package app.renrevex

import java.io.DataInputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Socket
import java.util.concurrent.TimeUnit
import javax.net.ssl.SNIHostName
import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory
import okhttp3.Dns
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

// ───────────────────────────── Resolvedor DoH
//
// Envia consultas DNS ao servidor próprio por DNS-over-HTTPS (POST).

object Resolvedor {
    // Settings renrevex.doh and renrevex.doh.ip (JVM system properties) point the resolver elsewhere.
    private val DOH_URL = System.getProperty("renrevex.doh") ?: "https://dns.resolvedor.example/dns-query"
    private val DOH_IP = System.getProperty("renrevex.doh.ip") ?: "203.0.113.10"
    private val MEDIA = "application/dns-message".toMediaType()

    private val client: OkHttpClient by lazy {
        OkHttpClient.Builder()
            // o nome do servidor é traduzido direto para o IP fixo
            .dns(object : Dns {
                override fun lookup(hostname: String): List<InetAddress> =
                    if (hostname.equals("dns.resolvedor.example", ignoreCase = true))
                        // The DoH host name never goes through system DNS and always maps to the
                        // fixed address. TLS still checks the certificate against the name.
                        listOf(InetAddress.getByName(DOH_IP))
                    else Dns.SYSTEM.lookup(hostname)
            })
            .connectTimeout(8, TimeUnit.SECONDS)
            .readTimeout(8, TimeUnit.SECONDS)
            .callTimeout(10, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .build()
    }

    /** Endereço do servidor de produção: com um dnsId válido na sessão,
     *  ele entra como sufixo do caminho; senão, usa o endereço base. */
    private fun urlProducao(): String {
        val uid = Sessao.dnsId
        // Only an id of 1 to 63 lowercase letters, digits or hyphens is appended as a path
        // segment. Anything else falls back to the base URL.
        return if (!uid.isNullOrBlank() && uid.matches(Regex("^[a-z0-9-]{1,63}$")))
            "$DOH_URL/$uid"
        else DOH_URL
    }

    // Repassa a consulta DNS crua ao servidor. Em falha, devolve null.
    fun resolver(query: ByteArray): ByteArray? {
        return try {
            val req = Request.Builder()
                .url(urlProducao())
                .post(query.toRequestBody(MEDIA))
                .build()
            client.newCall(req).execute().use {
                // A non-2xx status or a missing body also yields null, the same as a transport
                // failure.
                if (it.isSuccessful) it.body?.bytes() else null
            }
        } catch (_: Exception) {
            null  // sem conexão, servidor indisponível, timeout
        }
    }

    // ────────────────── Diagnóstico

    /** Testa as vias de consulta e devolve um relatório legível. */
    fun diagnosticoCompleto(): String {
        return "DoH 443 (IP):  ${testarDoH()}\n" +
                "DoT 853 (IP):  ${testarDoT(false)}\n" +
                "DoT 853 (nome): ${testarDoT(true)}"
    }

    /** Consulta um A real via DoH POST e resume a resposta (HTTP + IP). */
    private fun testarDoH(): String = try {
        val q = montarConsultaA("google.com")
        val req = Request.Builder().url(DOH_URL).post(q.toRequestBody(MEDIA)).build()
        client.newCall(req).execute().use { r ->
            if (!r.isSuccessful) return "HTTP ${r.code}"
            val corpo = r.body?.bytes() ?: return "vazio"
            val ip = primeiroIP(corpo)
            if (ip != null) "OK -> $ip" else "resp ${corpo.size}B sem A"
        }
    } catch (e: Exception) {
        "${e.javaClass.simpleName}: ${e.message}"
    }

    /** Teste TCP puro de protocolo DoT (DNS com prefixo de tamanho). */
    private fun testarDoT(porNome: Boolean): String {
        // Closing the plain socket on every path also releases the TLS socket layered over it.
        val sock = Socket()
        return try {
            val ip = InetAddress.getByName(if (porNome) "dns.resolvedor.example" else DOH_IP)
            sock.connect(InetSocketAddress(ip, 853), 8000)
            val factory = SSLSocketFactory.getDefault() as SSLSocketFactory
            val ssl = factory.createSocket(sock, "dns.resolvedor.example", 853, true) as SSLSocket
            ssl.soTimeout = 8000
            val params = ssl.sslParameters
            // The TLS socket is layered over a socket connected by IP, so SNI is set explicitly. The
            // "HTTPS" algorithm makes the handshake verify the certificate against the name.
            params.serverNames = listOf(SNIHostName("dns.resolvedor.example"))
            params.endpointIdentificationAlgorithm = "HTTPS"
            ssl.sslParameters = params
            ssl.startHandshake()

            val q = montarConsultaA("google.com")
            val out = ssl.outputStream
            // DoT prefixes each message with a 2-byte big-endian length. The 28-byte query for
            // google.com writes 0x00 and then 0x1C.
            out.write((q.size shr 8) and 0xFF); out.write(q.size and 0xFF)
            out.write(q); out.flush()

            val ins = DataInputStream(ssl.inputStream)
            val len = ins.readUnsignedShort()
            val resp = ByteArray(len)
            ins.readFully(resp)
            ssl.close()

            val ipResposta = primeiroIP(resp)
            if (ipResposta != null) "OK -> $ipResposta" else "resp ${len}B sem A"
        } catch (e: Exception) {
            "${e.javaClass.simpleName}: ${e.message}"
        } finally {
            sock.close()
        }
    }

    /** Monta uma consulta DNS mínima do tipo A. */
    private fun montarConsultaA(host: String): ByteArray {
        val cab = byteArrayOf(0x12, 0x34, 0x01, 0x00, 0x00, 0x01, 0, 0, 0, 0, 0, 0)
        val nome = mutableListOf<Byte>()
        // Each label is written as its length followed by its bytes, so "google.com" becomes 6
        // google 3 com 0.
        host.split(".").forEach { nome.add(it.length.toByte()); it.toByteArray(Charsets.US_ASCII).forEach { b -> nome.add(b) } }
        nome.add(0)
        return cab + nome.toByteArray() + byteArrayOf(0, 1, 0, 1) // tipo A, classe IN
    }

    /** Extrai o primeiro IPv4 (registro tipo A) de uma resposta DNS, ou null. */
    private fun primeiroIP(resp: ByteArray): String? {
        return try {
            var i = 12
            while (resp[i] != 0.toByte()) { i += (resp[i].toInt() and 0xFF) + 1 }
            // This skips the name's terminating zero plus QTYPE and QCLASS, 2 bytes each.
            i += 5
            val anCount = ((resp[6].toInt() and 0xFF) shl 8) or (resp[7].toInt() and 0xFF)
            for (n in 0 until anCount) {
                if (i >= resp.size) break
                // A byte with its top two bits set starts a 2-byte compression pointer instead of
                // a label sequence.
                if ((resp[i].toInt() and 0xC0) == 0xC0) i += 2
                else { while (resp[i] != 0.toByte()) { i += (resp[i].toInt() and 0xFF) + 1 }; i++ }
                val tipo = ((resp[i].toInt() and 0xFF) shl 8) or (resp[i + 1].toInt() and 0xFF)
                val rdLen = ((resp[i + 8].toInt() and 0xFF) shl 8) or (resp[i + 9].toInt() and 0xFF)
                // This skips type, class, TTL and RDLENGTH (2+2+4+2 bytes) to reach the record
                // data.
                i += 10
                if (tipo == 1 && rdLen == 4)
                    return "${resp[i].toInt() and 0xFF}.${resp[i + 1].toInt() and 0xFF}.${resp[i + 2].toInt() and 0xFF}.${resp[i + 3].toInt() and 0xFF}"
                i += rdLen
            }
            null
        } catch (_: Exception) { null }
    }
}
