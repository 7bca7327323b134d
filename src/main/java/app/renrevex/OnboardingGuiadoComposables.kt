package app.renrevex

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

/**
 * Conteúdos fixos dos cartões usados no onboarding guiado.
 */
object OnboardingGuiadoComposables {

    /**
     * Same label and heading as MainActivityComposables.boasVindas, but the body text differs. The
     * two are separate, so editing one leaves the other unchanged.
     */
    internal val boasVindas: @Composable ColumnScope.() -> Unit = {
        Rotulo("Bem-vindo")
        Display("Proteção e cuidado para a casa toda", 24)
        Corpo(
            "Em poucos passos você cria a conta, convida seu cônjuge " +
                "e começa. Leva menos de 5 minutos."
        )
    }

    internal val guardiao: @Composable ColumnScope.() -> Unit = {
        Rotulo("Seu guardião")
        Display("Quem vai caminhar com você?", 22)
        Corpo(
            "Seu cônjuge recebe os avisos e guarda a senha que protege " +
                "seu celular. Vocês são guardiões um do outro."
        )
    }

    internal val pronto: @Composable ColumnScope.() -> Unit = {
        Rotulo("Tudo pronto")
        Display("Proteção ativada", 24)
        Corpo("A partir de agora, vocês caminham juntos. Ative a proteção na tela inicial.")
    }
}
