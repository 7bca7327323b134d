package app.renrevex

// Busca os dados da jornada com Api.journey.
class JornadaCarregarR(private val t: String) {
    /**
     * Suspends until Api.journey returns, using t as the token.
     */
    suspend operator fun invoke(): Api.Resultado = Api.journey(t)
}
