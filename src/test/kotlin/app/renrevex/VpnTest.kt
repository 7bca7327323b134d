package app.renrevex

import android.content.Intent
import android.os.ParcelFileDescriptor
import androidx.test.core.app.ApplicationProvider
import app.renrevex.stubs.Servidor
import java.io.File
import java.nio.ByteBuffer
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ServiceController

/** DNS protection through the VPN (job 7), against the stand-in DoH. */
@RunWith(RobolectricTestRunner::class)
class VpnTest {
    private val tunel = File.createTempFile("tun", ".bin")
    private var servico: ServiceController<RenrevexVpn>? = null

    @Before
    fun antes() = Servidor.iniciar()

    @After
    fun depois() {
        // Skipped when a test never started the service or has already cleared servico.
        servico?.get()?.onStartCommand(Intent(RenrevexVpn.ACTION_STOP), 0, 2)
        TunelDeTeste.tunel = null
        tunel.delete()
    }

    /** IPv4 (20 bytes) + UDP from 10.111.222.1:40000 to 10.111.222.2:porta, with a DNS query for nome. */
    private fun pacote(nome: String, porta: Int = 53, protocolo: Int = 17): ByteArray {
        // DNS header: the id that the reply must echo, flags 0x0100 (recursion desired), one
        // question, and the putInt zeroes the answer and authority counts, with the additional
        // count written just before it.
        val dns = ByteBuffer.allocate(512).putShort(0x4A4B).putShort(0x0100).putShort(1).putShort(0).putInt(0)
        // Each label goes out as a length byte followed by its bytes, so google.com becomes 6
        // google 3 com.
        nome.split(".").forEach { dns.put(it.length.toByte()).put(it.toByteArray()) }
        // The 0 byte ends the name; then come QTYPE 1 (A) and QCLASS 1 (IN).
        dns.put(0).putShort(1).putShort(1)
        // 28 is the 20-byte IPv4 header plus the 8-byte UDP header. For google.com the DNS part is
        // 12 + 12 + 4 = 28 bytes, so total is 56.
        val total = 28 + dns.position()
        // The header starts with 0x45 (version 4, five 32-bit words), then TOS 0, the total
        // length, zeroed id and fragment fields, TTL 64, the protocol (17 UDP, 6 TCP) and a zero
        // checksum. 40000 overflows Short, but toShort keeps the same 16 bits, 0x9C40.
        return ByteBuffer.allocate(total).put(0x45).put(0).putShort(total.toShort()).putInt(0).put(64).put(protocolo.toByte())
            .putShort(0).put(byteArrayOf(10, 111, 222.toByte(), 1, 10, 111, 222.toByte(), 2))
            .putShort(40000.toShort()).putShort(porta.toShort()).putShort((8 + dns.position()).toShort()).putShort(0)
            .put(dns.array(), 0, dns.position()).array()
    }

    /** Starts the service on a tunnel that holds these bytes, as Android would after the permission. */
    private fun ligar(vararg bytes: ByteArray) {
        // Concatenates the packets so that the service finds them back to back from the start of
        // the file.
        tunel.writeBytes(bytes.fold(ByteArray(0)) { a, b -> a + b })
        // Read-write, so the service reads the requests and appends its replies through the same
        // descriptor.
        TunelDeTeste.tunel = ParcelFileDescriptor.open(tunel, ParcelFileDescriptor.MODE_READ_WRITE)
        // Runs onStartCommand with the start intent; the shadowed Builder then establishes on the
        // descriptor set above.
        servico = Robolectric.buildService(RenrevexVpn::class.java, Intent(RenrevexVpn.ACTION_START)).create().startCommand(0, 1)
        assertTrue(RenrevexVpn.ativo)
    }

    /** The reply the service writes after the request, or null when none comes within the time. */
    private fun resposta(depoisDe: Int, ms: Long = 5000): ByteArray? {
        val fim = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < fim) {
            val tudo = tunel.readBytes()
            // Returns every byte past depoisDe as the reply as soon as the file grows beyond the
            // requests.
            if (tudo.size > depoisDe) return tudo.copyOfRange(depoisDe, tudo.size)
            Thread.sleep(20)
        }
        return null
    }

    /**
     * Assumes the A record's four address bytes end the reply; and 0xFF turns signed bytes into
     * 0..255, so byte -58 gives 198.
     */
    private fun ipDaResposta(r: ByteArray) = r.copyOfRange(r.size - 4, r.size).joinToString(".") { (it.toInt() and 0xFF).toString() }

    @Test
    fun consultaDnsViraRespostaIpv4UdpValida() {
        // With no dnsId saved, google.com is expected to get its plain table address.
        Sessao.salvar(ApplicationProvider.getApplicationContext(), dnsId = null)
        val q = pacote("google.com")
        ligar(q)
        val r = resposta(q.size)!!
        assertEquals(0x45, r[0].toInt())
        // Bytes 2-3 hold the IPv4 total length, big-endian, which must match the reply's size.
        assertEquals(r.size, ((r[2].toInt() and 0xFF) shl 8) or (r[3].toInt() and 0xFF))
        assertArrayEquals(q.copyOfRange(16, 20), r.copyOfRange(12, 16)) // source <- request's destination
        assertArrayEquals(q.copyOfRange(12, 16), r.copyOfRange(16, 20))
        assertArrayEquals(q.copyOfRange(22, 24), r.copyOfRange(20, 22)) // port 53 answers
        assertArrayEquals(q.copyOfRange(20, 22), r.copyOfRange(22, 24)) // to the client's port
        // The UDP length at bytes 24-25 covers everything after the 20-byte IP header.
        assertEquals(r.size - 20, ((r[24].toInt() and 0xFF) shl 8) or (r[25].toInt() and 0xFF))
        // The header with its checksum sums to 0xFFFF.
        var soma = 0
        // Adds up the header's ten 16-bit words, checksum included.
        for (i in 0 until 20 step 2) soma += ((r[i].toInt() and 0xFF) shl 8) or (r[i + 1].toInt() and 0xFF)
        // Folds carries back into the low 16 bits, giving the one's-complement sum.
        while (soma shr 16 != 0) soma = (soma and 0xFFFF) + (soma shr 16)
        assertEquals(0xFFFF, soma)
        assertArrayEquals(q.copyOfRange(28, 30), r.copyOfRange(28, 30)) // DNS id
        assertEquals("198.51.100.14", ipDaResposta(r))
    }

    @Test
    fun oDnsIdDaSessaoChegaAoResolvedor() {
        val email = "dns${System.nanoTime()}@teste.example"
        val token = Api.signup("Ana", email, "segredo1", "ela").corpo.getString("token")
        Servidor.marcarPago(email)
        val ctx = ApplicationProvider.getApplicationContext<android.content.Context>()
        Sessao.salvar(ctx, token, dnsId = Api.me(token).corpo.getString("dnsId"))
        val q = pacote("conteudo-adulto.example")
        ligar(q)
        assertEquals("0.0.0.0", ipDaResposta(resposta(q.size)!!))
        // Without the id, the same name resolves as for anyone.
        Sessao.salvar(ctx, dnsId = null)
        // resolver takes the bare DNS message (bytes 28 onward, after the IP and UDP headers) and
        // returns a reply whose last four bytes are the address.
        assertEquals("198.51.100.66", ipDaResposta(Resolvedor.resolver(q.copyOfRange(28, q.size))!!))
    }

    @Test
    fun pacoteQueNaoEUdp53FicaSemResposta() {
        // Neither UDP to port 80 nor TCP may get a reply; a 600 ms wait with nothing written
        // counts as no reply.
        val outros = pacote("google.com", porta = 80)
        ligar(outros)
        assertEquals(null, resposta(outros.size, 600))
        val tcp = pacote("google.com", protocolo = 6)
        // Appended after the service has started, so this packet arrives later on the same tunnel,
        // and the offset below covers both packets.
        tunel.appendBytes(tcp)
        assertEquals(null, resposta(outros.size + tcp.size, 600))
    }

    @Test
    fun pararDesligaAProtecao() {
        ligar(pacote("google.com", porta = 80))
        // Stops the service by intent, then starts it again and revokes it as the system would;
        // both paths must clear ativo.
        servico!!.get().onStartCommand(Intent(RenrevexVpn.ACTION_STOP), 0, 2)
        assertFalse(RenrevexVpn.ativo)
        ligar(pacote("google.com", porta = 80))
        servico!!.get().onRevoke()
        assertFalse(RenrevexVpn.ativo)
        // Cleared so that depois does not send a stop to the service that was just revoked.
        servico = null
    }
}
