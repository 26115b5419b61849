package com.evberia.amarotv

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.test.espresso.Espresso.pressBack
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BrowseTest {
    @get:Rule val xtream = XtreamStandIn()
    @get:Rule val compose = mainActivityRule()

    @Test
    fun liveCategoryListsItsStreamsWithRadioMarkedAndPlaysThemAsTs() {
        compose.logIn(xtream.url)
        compose.choose("TV ao vivo", "Rádios", "Rádio Amaro FM (rádio)")
        // waitForIdle runs the frames that open the player, as the text waits do.
        compose.waitUntil(30_000) { compose.waitForIdle(); "GET /live/demo/demo123/201.ts" in xtream.requests() }
        pressBack()
        compose.choose("Notícias")
        compose.waitForText("Canal Esportes")
        compose.onNodeWithText("Rádio Amaro FM (rádio)").assertDoesNotExist()
    }

    @Test
    fun filmOpensItsDetailsAndBackReturnsToTheList() {
        compose.logIn(xtream.url)
        compose.choose("Filmes", "Comédia", "Rindo à Toa")
        compose.waitForText("Dois amigos abrem um circo falido.")
        listOf("Gênero: Comédia", "Elenco: Pedro Alves", "Avaliação: 3.5", "Lançamento: 2019-11-02", "Assistir").forEach { compose.onNodeWithText(it).assertExists() }
        pressBack()
        compose.choose("Rindo à Toa")
        compose.waitForText("Assistir")
    }

    @Test
    fun seriesShowsItsEpisodesBySeasonThenEpisode() {
        compose.logIn(xtream.url)
        compose.choose("Séries", "Drama", "Mistérios do Sertão")
        compose.waitForText("Uma cidade do sertão guarda segredos antigos.")
        val episodes = compose.onAllNodesWithText(" • E", substring = true).fetchSemanticsNodes()
            .sortedBy { it.boundsInRoot.top }
            .map { it.config[SemanticsProperties.Text].joinToString() }
        assertEquals(listOf("T1 • E1 • A chegada", "T1 • E2 • O poço", "T2 • E1 • A volta"), episodes)
    }
}
