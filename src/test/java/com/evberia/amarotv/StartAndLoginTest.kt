/*
 * Walks the start of the app: trial period, then the login form with its server errors, then the
 * main menu. The first test keeps one form open and changes a single field per attempt through
 * retry. The second test backdates the stored trial start and recreates the activity, so the app
 * reads the expired trial on launch.
 */
package com.evberia.amarotv

import android.content.Context
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartAndLoginTest {
    @get:Rule val xtream = XtreamStandIn()
    @get:Rule val compose = mainActivityRule()

    /**
     * Only the named field is replaced; the other fields keep the text typed earlier, so each
     * attempt differs from the last by one value.
     */
    private fun retry(field: String, value: String, message: String) {
        compose.onNodeWithText(field).performTextReplacement(value)
        compose.onNodeWithText("Entrar").performClick()
        compose.waitForText(message)
    }

    @Test
    fun trialReachesLoginWhichOpensTheMenuOnlyForAnActiveAccount() {
        // With a password other than demo123, logIn returns without waiting for the menu, and the
        // error is awaited here instead.
        compose.logIn(xtream.url, password = "errada")
        compose.waitForText("Usuário ou senha inválidos.")
        compose.onNodeWithText("Usuário").performTextReplacement("vencido")
        retry("Senha", "vencido123", "Conta com status: Expired")
        retry("Servidor", "http://127.0.0.1:1", "Não foi possível conectar ao servidor")
        retry("Servidor", xtream.url, "Conta com status: Expired")
        compose.onNodeWithText("Usuário").performTextReplacement("demo")
        retry("Senha", "demo123", "Configurações")
        listOf("Início", "TV ao vivo", "Filmes", "Séries", "Favoritos").forEach { compose.onNodeWithText(it).assertExists() }
    }

    @Test
    fun expiredTrialStopsOnTheDeviceIdScreen() {
        compose.waitForText("Entrar")
        compose.activity.getSharedPreferences("amaro_tv_license", Context.MODE_PRIVATE).edit()
            .putLong("trial_start", System.currentTimeMillis() - 8 * 86_400_000L).commit()
        // The activity is rebuilt so that the launch path reads the backdated preference.
        compose.activityRule.scenario.recreate()
        compose.waitForText("Período de teste encerrado")
        compose.onNodeWithText("Para ativar, informe o ID do aparelho: ${LicenseStore.deviceId(compose.activity)}").assertExists()
        // No "Entrar" node may remain, which shows the login form is not reachable at all.
        compose.onAllNodesWithText("Entrar").assertCountEquals(0)
    }
}
