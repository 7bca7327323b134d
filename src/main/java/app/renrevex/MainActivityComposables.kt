/*
 * Holds the fixed content of the cards on the MainActivity screens, each stored as a composable
 * lambda with a ColumnScope receiver so it runs inside the caller's Column. Most cards call
 * Rotulo, Display and Corpo in that order, passing Display a second number argument. The object
 * keeps no state, and its members don't depend on each other.
 */
package app.renrevex

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

/**
 * Conteúdos fixos dos cartões usados pelas telas do MainActivity.
 */
object MainActivityComposables {

    /**
     * Passes 24 to Display; cadastro, login, parear and convite pass 22.
     */
    internal val boasVindas: @Composable ColumnScope.() -> Unit = {
        Rotulo("Bem-vindo")
        Display("Proteção e cuidado para a casa toda", 24)
        Corpo(
            "Em poucos passos você ativa o bloqueio, convida seu " +
                "cônjuge e começa. Leva menos de 5 minutos."
        )
    }

    internal val cadastro: @Composable ColumnScope.() -> Unit = {
        Rotulo("Seus dados")
        Display("Criar sua conta", 22)
    }

    internal val login: @Composable ColumnScope.() -> Unit = {
        Rotulo("Entrar")
        Display("Bem-vindo de volta", 22)
    }

    internal val parear: @Composable ColumnScope.() -> Unit = {
        Rotulo("Seu guardião")
        Display("Entrar com o código do cônjuge", 22)
        Corpo("Use o código que seu cônjuge gerou no app dele.")
    }

    internal val convite: @Composable ColumnScope.() -> Unit = {
        Rotulo("Um tempo de vocês dois")
        Display("Reencontro, não escape", 22)
        Corpo(
            "Às vezes o que a gente procura ali é conexão. Um tempo " +
                "a sós, só de vocês."
        )
    }

    /**
     * The only card here with neither Rotulo nor Display, just one Corpo line.
     */
    internal val semConvite: @Composable ColumnScope.() -> Unit = {
        Corpo("Nenhum convite pendente agora.")
    }

    /**
     * Passes 23 to Display, between the 22 of most cards and the 24 of boasVindas.
     */
    internal val momento: @Composable ColumnScope.() -> Unit = {
        Rotulo("Respire")
        Display("Você não está sozinho nesta luta", 23)
        Corpo(
            "Esse impulso passa. Dê um passo de cada vez — e, se " +
                "puder, chame quem caminha com você."
        )
    }
}
