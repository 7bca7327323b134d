package app.renrevex

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import app.renrevex.stubs.Servidor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The periodic check (job 20): scheduled by agendarVerificacao, each run reports the protection. */
@RunWith(RobolectricTestRunner::class)
class VerificadorTest {
    private val ctx = ApplicationProvider.getApplicationContext<Context>()

    /** Lets the scheduled check run once (CoroutineWorker: it ends on another thread). */
    private fun rodarVerificacao(): WorkInfo {
        agendarVerificacao(ctx)
        val wm = WorkManager.getInstance(ctx)
        // single() throws unless exactly one work is registered under renrevex_check.
        val id = wm.getWorkInfosForUniqueWork("renrevex_check").get().single().id
        val driver = WorkManagerTestInitHelper.getTestDriver(ctx)!!
        // The test driver runs periodic work only once both its constraints and its period delay
        // are marked met.
        driver.setAllConstraintsMet(id)
        driver.setPeriodDelayMet(id)
        Thread.sleep(500)
        return wm.getWorkInfoById(id).get()!!
    }

    @Test
    fun cadaRodadaBateOPontoComOEstadoDaProtecao() {
        Servidor.iniciar()
        // SynchronousExecutor runs WorkManager's internal tasks on the calling thread.
        WorkManagerTestInitHelper.initializeTestWorkManager(ctx, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
        // nanoTime keeps the email new, since the server keeps accounts for the whole JVM and
        // answers a repeated email with 409.
        val email = "ponto${System.nanoTime()}@teste.example"
        val token = Api.signup("Ana", email, "segredo1", "ele").corpo.getString("token")
        // No session: no call.
        Sessao.sair(ctx)
        rodarVerificacao()
        assertNull(Servidor.conta(email)!!.protegido)
        Sessao.salvar(ctx, token)
        // A periodic run that ends goes back to ENQUEUED to wait for its next period.
        assertEquals(WorkInfo.State.ENQUEUED, rodarVerificacao().state)
        val fim = System.currentTimeMillis() + 5000
        // Polls for up to 5 s, because protegido stays null until a heartbeat reaches the server.
        while (Servidor.conta(email)!!.protegido == null && System.currentTimeMillis() < fim) Thread.sleep(20)
        assertEquals(false, Servidor.conta(email)!!.protegido)
    }
}
