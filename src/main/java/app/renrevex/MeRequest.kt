/*
 * Wraps Api.me for token t as a callable suspend object.
 */
package app.renrevex

internal class MeRequest(private val t: String) {
    suspend operator fun invoke(): Api.Resultado = Api.me(t)
}
