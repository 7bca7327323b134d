/*
 * Runs a foreground VPN whose tunnel is routed only to one internal DNS address. A reader thread
 * pulls raw packets from the tunnel and hands each copy to a worker pool. Workers keep only IPv4
 * UDP packets to port 53, pass the DNS payload to Resolvedor, and write back a hand-built IPv4/UDP
 * reply. The shared `ativo` flag ties start, the read loop and shutdown together.
 */
package app.renrevex

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Intent
import android.net.VpnService
import android.os.ParcelFileDescriptor
import androidx.core.app.NotificationCompat
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.concurrent.Executors

/**
 * Proteção por DNS interno.
 *
 * A própria VPN anuncia seu endereço como servidor DNS e captura as
 * consultas UDP/53 que chegam ao túnel. Cada consulta é resolvida pelo
 * [Resolvedor] e respondida aos aplicativos.
 */
class RenrevexVpn : VpnService() {
    private var vpnInterface: ParcelFileDescriptor? = null
    /**
     * Packets are handled concurrently on up to 12 threads, so writes to the shared output stream
     * are serialized in tratarPacote.
     */
    private val pool = Executors.newFixedThreadPool(12)
    private var thread: Thread? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (Sessao.dnsId == null) Sessao.carregar(this)
        // Any intent other than ACTION_STOP starts the tunnel, including the null intent delivered
        // on a sticky restart.
        if (intent?.action == ACTION_STOP) {
            pararTudo()
            return START_NOT_STICKY
        }
        iniciar()
        return START_STICKY
    }

    private fun iniciar() {
        // `ativo` lives in the companion object, so a second start is ignored while a tunnel is
        // up.
        if (ativo) return
        criarCanalNotificacao()
        startForeground(NOTIF_ID, notificacao())
        // With only a /32 route to DNS_PROXY, only packets sent to that address enter the tunnel.
        // A null from establish() shuts the service down.
        val descriptor = Builder()
            .setSession("Aliança")
            .addAddress(VPN_ADDRESS, 32)
            .addDnsServer(DNS_PROXY)
            // Captura apenas este endereço; o restante do tráfego segue direto.
            .addRoute(DNS_PROXY, 32)
            .setBlocking(true)
            .establish() ?: run {
                pararTudo()
                return
            }
        vpnInterface = descriptor
        ativo = true
        thread = Thread { loop() }.also { it.start() }
    }

    private fun loop() {
        val descriptor = vpnInterface ?: return
        val entrada = FileInputStream(descriptor.fileDescriptor)
        val saida = FileOutputStream(descriptor.fileDescriptor)
        val buffer = ByteArray(32767)
        try {
            while (ativo) {
                // The buffer is reused on every read, so each packet is copied before a worker
                // thread gets it. Any exception, such as the descriptor being closed by pararTudo,
                // ends the loop.
                val lidos = entrada.read(buffer)
                if (lidos > 0) {
                    val pacote = buffer.copyOf(lidos)
                    pool.execute { tratarPacote(pacote, saida) }
                }
            }
        } catch (_: Exception) {
        }
    }

    private fun tratarPacote(pacote: ByteArray, saida: FileOutputStream) {
        try {
            // 28 bytes is the minimum 20-byte IPv4 header plus the 8-byte UDP header. IHL is
            // counted in 32-bit words, so 5 gives 20. Protocol 17 is UDP, and bytes ihl+2..ihl+3
            // hold the destination port.
            if (pacote.size < 28) return
            val versao = (pacote[0].toInt() shr 4) and 0xF
            if (versao != 4) return
            val ihl = (pacote[0].toInt() and 0xF) * 4
            val protocolo = pacote[9].toInt() and 0xFF
            if (protocolo != 17) return
            val porta = ((pacote[ihl + 2].toInt() and 0xFF) shl 8) or
                    (pacote[ihl + 3].toInt() and 0xFF)
            if (porta != 53) return
            // At least one DNS payload byte is required.
            if (ihl + 8 >= pacote.size) return

            val dns = pacote.copyOfRange(ihl + 8, pacote.size)
            // A null answer means no reply is written.
            val respostaDns = Resolvedor.resolver(dns) ?: return
            val resposta = montarResposta(pacote, ihl, respostaDns)
            synchronized(saida) {
                saida.write(resposta)
                saida.flush()
            }
        } catch (_: Exception) {
        }
    }

    /** Constrói a resposta UDP/IPv4 invertendo origem e destino do pedido. */
    private fun montarResposta(req: ByteArray, ihl: Int, dns: ByteArray): ByteArray {
        // For example, ihl 20 and a 40-byte DNS answer give a total of 68, stored in bytes 2–3 as
        // 0x00 0x44.
        val tamanho = ihl + 8 + dns.size
        val resp = ByteArray(tamanho)
        // Cabeçalho IP copiado e ajustado.
        System.arraycopy(req, 0, resp, 0, ihl)
        resp[2] = ((tamanho shr 8) and 0xFF).toByte()
        resp[3] = (tamanho and 0xFF).toByte()
        resp[8] = 64 // novo TTL
        for (i in 0 until 4) {
            val a = req[12 + i]
            resp[12 + i] = req[16 + i] // origem <- destino do pedido
            resp[16 + i] = a            // destino <- origem do pedido
        }
        // The checksum field must be zero while the sum is computed, because the sum covers those
        // bytes.
        resp[10] = 0; resp[11] = 0
        val csum = checksum(resp, 0, ihl)
        resp[10] = ((csum shr 8) and 0xFF).toByte()
        resp[11] = (csum and 0xFF).toByte()
        // UDP invertido preservando os identificadores do cliente.
        resp[ihl] = req[ihl + 2]; resp[ihl + 1] = req[ihl + 3]
        resp[ihl + 2] = req[ihl]; resp[ihl + 3] = req[ihl + 1]
        val tamUdp = 8 + dns.size
        resp[ihl + 4] = ((tamUdp shr 8) and 0xFF).toByte()
        resp[ihl + 5] = (tamUdp and 0xFF).toByte()
        resp[ihl + 6] = 0; resp[ihl + 7] = 0 // checksum opcional em IPv4
        System.arraycopy(dns, 0, resp, ihl + 8, dns.size)
        return resp
    }

    /**
     * Computes the one's-complement sum of big-endian 16-bit words. An odd final byte is padded
     * with a zero low byte, and carries are folded back in. For example, a sum of 0x12345 folds to
     * 0x2346 and inverts to 0xDCB9.
     */
    private fun checksum(data: ByteArray, offset: Int, length: Int): Int {
        var soma = 0
        var i = offset
        var restante = length
        while (restante > 1) {
            soma += ((data[i].toInt() and 0xFF) shl 8) or (data[i + 1].toInt() and 0xFF)
            i += 2; restante -= 2
        }
        if (restante > 0) soma += (data[i].toInt() and 0xFF) shl 8
        while (soma shr 16 != 0) soma = (soma and 0xFFFF) + (soma shr 16)
        return soma.inv() and 0xFFFF
    }

    private fun pararTudo() {
        // `ativo` is cleared first so the read loop stops. Closing the descriptor then breaks its
        // blocking read.
        ativo = false
        try {
            thread?.interrupt()
        } catch (_: Exception) {
        }
        try {
            vpnInterface?.close()
        } catch (_: Exception) {
        }
        vpnInterface = null
        stopForeground(STOP_FOREGROUND_REMOVE)
        stopSelf()
    }

    override fun onDestroy() {
        pararTudo()
        // The pool is shut down only here, so it survives stop and restart within one service
        // instance.
        pool.shutdown()
        super.onDestroy()
    }

    override fun onRevoke() {
        // A permissão de VPN foi revogada.
        pararTudo()
        super.onRevoke()
    }

    private fun criarCanalNotificacao() {
        val gerenciador = getSystemService(NotificationManager::class.java)
        // The channel must exist before startForeground. Creating one with an existing ID does not
        // duplicate it.
        gerenciador.createNotificationChannel(
            NotificationChannel(
                CHANNEL_ID,
                "Proteção Aliança",
                NotificationManager.IMPORTANCE_LOW
            )
        )
    }

    private fun notificacao(): Notification {
        return NotificationCompat.Builder(this, CHANNEL_ID)
            .setContentTitle("Aliança")
            .setContentText("Proteção ativa")
            .setSmallIcon(R.drawable.ic_notificacao)
            .setColor(0xFF7A9A82.toInt())
            .setOngoing(true)
            .build()
    }

    companion object {
        const val ACTION_START = "app.renrevex.START"
        const val ACTION_STOP = "app.renrevex.STOP"
        const val DOT_HOST = "dns.exemplo.example"
        const val DOT_IP = "203.0.113.10"
        private const val NOTIF_ID = 1
        private const val CHANNEL_ID = "renrevex_protecao"
        private const val VPN_ADDRESS = "10.111.222.1"
        private const val DNS_PROXY = "10.111.222.2"

        /**
         * Written on the main thread and read by the reader thread, hence volatile. Only this
         * class can change it.
         */
        @Volatile
        var ativo = false
            private set
    }
}
