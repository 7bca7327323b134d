/*
 * A periodic WorkManager job reloads the saved session and reports whether the VPN is active.
 * Without a token it simply succeeds, and a failed report asks for a retry.
 */
package app.renrevex

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

/** Verificação periódica: bate o ponto no servidor dizendo se a proteção está ativa. */
class VerificadorWorker(ctx: Context, params: WorkerParameters) : CoroutineWorker(ctx, params) {
    override suspend fun doWork(): Result {
        Sessao.carregar(applicationContext)
        val t = Sessao.token ?: return Result.success()
        return if (heartbeatPonto(RenrevexVpn.ativo, t).ok) Result.success() else Result.retry()
    }
}
