/*
 * Wraps Api.journey for token t as a callable suspend object.
 */
package app.renrevex

internal class JourneyRequest(private val t: String) {
    suspend operator fun invoke(): Api.Resultado = Api.journey(t)
}
