package app.renrevex

/** Bate o ponto: informa ao Api.heartbeat se a proteção está ativa. */
internal suspend fun heartbeatPonto(
    protegido: Boolean,
    token: String,
): Api.Resultado = Api.heartbeat(protegido, token)
