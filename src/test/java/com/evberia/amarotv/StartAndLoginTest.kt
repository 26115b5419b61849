package com.evberia.amarotv

import android.content.Context
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartAndLoginTest {
    @get:Rule val xtream = XtreamStandIn()
    @get:Rule val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun trialReachesLoginAndOnlyTheRightPasswordOpensTheMenu() {
        compose.logIn(xtream.url, password = "errada")
        compose.waitForText("Usuário ou senha inválidos.")
        compose.onNodeWithText("Senha").performTextReplacement("demo123")
        compose.onNodeWithText("Entrar").performClick()
        compose.waitForText("Configurações")
        listOf("Início", "TV ao vivo", "Filmes", "Séries", "Favoritos").forEach { compose.onNodeWithText(it).assertExists() }
    }
}
