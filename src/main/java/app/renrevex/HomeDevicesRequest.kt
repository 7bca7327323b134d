/*
 * Calls Api.devices with token t on the IO dispatcher, suspending the caller.
 */
package app.renrevex

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun homeDevicesRequest(t: String) = withContext(Dispatchers.IO) { Api.devices(t) }
