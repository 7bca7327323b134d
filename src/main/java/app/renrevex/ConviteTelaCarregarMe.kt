/*
 * Calls Api.me with token t on the IO dispatcher and returns its result.
 */
package app.renrevex

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun conviteTelaCarregarMe(t: String) = withContext(Dispatchers.IO) { Api.me(t) }
