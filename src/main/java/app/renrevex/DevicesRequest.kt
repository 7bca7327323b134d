/*
 * Wraps Api.devices for token t as a callable suspend object.
 */
package app.renrevex

internal class DevicesRequest(private val t: String) {
    suspend operator fun invoke(): Api.Resultado = Api.devices(t)
}
