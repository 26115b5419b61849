package com.evberia.amarotv

import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FavoritesAndSettingsTest {
    @get:Rule val xtream = XtreamStandIn()
    @get:Rule val compose = mainActivityRule()

    @Test
    fun favouriteFilmShowsInFavoritosAfterARestart() {
        compose.logIn(xtream.url)
        compose.choose("Filmes", "Ação")
        compose.waitForText("O Grande Rio")
        compose.onNodeWithContentDescription("Adicionar aos favoritos").performClick()
        compose.onNodeWithContentDescription("Remover dos favoritos").assertExists()
        compose.activityRule.scenario.recreate()
        compose.logIn(xtream.url)
        compose.choose("Favoritos", "O Grande Rio")
        compose.waitForText("Um barqueiro atravessa o rio para salvar sua vila.")
    }

    @Test
    fun parentalControlLocksTheAdultCategoryBehindItsPin() {
        compose.logIn(xtream.url)
        compose.choose("Configurações")
        compose.waitForText("ID do aparelho: ${LicenseStore.deviceId(compose.activity)}")
        compose.onNodeWithText("Situação: teste").assertExists()
        compose.onNodeWithText("Teste até:", substring = true).assertExists()
        compose.onNodeWithText("Novo PIN").performTextInput("1234")
        compose.choose("Ativar")
        compose.waitForText("Controle parental ativado.")

        compose.choose("TV ao vivo", "Adultos +18")
        compose.waitForText("Categoria protegida pelo controle parental.")
        compose.onNodeWithText("PIN").performTextInput("0000")
        compose.choose("Desbloquear")
        compose.waitForText("PIN incorreto.")
        compose.onNodeWithText("Canal Noturno").assertDoesNotExist()
        compose.onNodeWithText("PIN").performTextReplacement("1234")
        compose.choose("Desbloquear")
        compose.waitForText("Canal Noturno")

        compose.choose("Configurações")
        compose.waitForText("PIN atual")
        compose.onNodeWithText("PIN atual").performTextInput("9999")
        compose.choose("Desativar")
        compose.waitForText("PIN incorreto.")
        compose.onNodeWithText("Ativado").assertExists()
    }
}
