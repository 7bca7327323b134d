package app.renrevex

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Busca o convite com o token da sessão. */
internal suspend fun conviteTelaCarregarConvite(t: String) = withContext(Dispatchers.IO) { Api.getConvite(t) }
