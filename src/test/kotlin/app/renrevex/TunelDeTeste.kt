/*
 * Robolectric shadow of VpnService.Builder: every builder's establish() returns the one descriptor
 * held in the companion field, so a test sets it before starting the service and clears it
 * afterwards; the String address calls go on to the real builder.
 */
package app.renrevex

import android.net.VpnService
import android.os.ParcelFileDescriptor
import java.net.InetAddress
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject

/**
 * The device's tunnel (robolectric.properties): a test may hand establish() a file descriptor it
 * holds. The Builder's String overloads parse with InetAddress.parseNumericAddress, which only
 * Android's libcore has; here the JVM parses the same literal and the real overload takes it.
 */
@Implements(VpnService.Builder::class)
class TunelDeTeste {
    @RealObject
    lateinit var real: VpnService.Builder

    @Implementation
    fun establish(): ParcelFileDescriptor? = tunel

    @Implementation
    fun addAddress(endereco: String, prefixo: Int): VpnService.Builder = real.addAddress(InetAddress.getByName(endereco), prefixo)

    @Implementation
    fun addDnsServer(endereco: String): VpnService.Builder = real.addDnsServer(InetAddress.getByName(endereco))

    @Implementation
    fun addRoute(endereco: String, prefixo: Int): VpnService.Builder = real.addRoute(InetAddress.getByName(endereco), prefixo)

    companion object {
        // Shared by all builders and tests in the JVM; while it is null, establish() returns null.
        var tunel: ParcelFileDescriptor? = null
    }
}
