/*
 * Forwards the token to Api.codigoComputador and returns its result unchanged.
 */
package app.renrevex

internal suspend fun codigoComputadorRequest(t: String): Api.Resultado { return Api.codigoComputador(t) }
