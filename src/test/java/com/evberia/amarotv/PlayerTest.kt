package com.evberia.amarotv

import androidx.compose.ui.test.onNodeWithText
import androidx.test.espresso.Espresso.pressBack
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PlayerTest {
    @get:Rule val xtream = XtreamStandIn()
    @get:Rule val compose = mainActivityRule()

    @Test
    fun filmLeftAfterItsClockMovedResumesFromContinueWatching() {
        compose.logIn(xtream.url)
        compose.choose("Filmes", "Ação", "O Grande Rio", "Assistir")
        compose.waitForText("Pausar")
        playFor(30_000)
        compose.choose("Pausar")
        compose.waitForText("Reproduzir")
        pressBack()
        compose.choose("Início")
        compose.waitForText("Continuar assistindo")
        // The film's stream is already in the log at this point, so the later assertions concern
        // resuming it, not a first fetch.
        assertTrue("GET /movie/demo/demo123/301.mp4" in xtream.requests())
        compose.choose("O Grande Rio")
        compose.waitForText("Pausar")
        playFor(10_000)
        pressBack()
        compose.waitForText("Continuar assistindo")
        val saved = WatchProgressStore.load(compose.activity).single()
        assertEquals(301, saved.item.id)
        // 30 s before the pause plus 10 s after resuming gives about 40_000 ms; the window around
        // that absorbs the 200 ms steps of playFor.
        assertTrue("resumed from ${saved.positionMs}", saved.positionMs in 39_000..42_000)
    }

    @Test
    fun episodeThatEndsStartsTheNextOne() {
        compose.logIn(xtream.url)
        compose.choose("Séries", "Drama", "Mistérios do Sertão", "T1 • E1 • A chegada")
        compose.waitForText("Pausar")
        // 32 s of play is expected to carry E1 to its end; after that, E2's title must show, E1's
        // must be gone, and E2's stream must have been requested.
        playFor(32_000)
        compose.waitForText("T1 • E2 • O poço")
        compose.onNodeWithText("T1 • E1 • A chegada").assertDoesNotExist()
        assertTrue("GET /series/demo/demo123/5012.mp4" in xtream.requests())
    }
}
