package com.evberia.amarotv

import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test

class XtreamClientTest {
    @get:Rule val xtream = XtreamStandIn()
    /**
     * Spaces around the address and a trailing slash test that the client trims the server
     * address, since later URLs must start with exactly xtream.url.
     */
    private val client by lazy { XtreamClient(XtreamCredentials(" ${xtream.url}/ ", "demo", "demo123")) }

    @Test
    fun liveStreamsTagRadioAndMakeRelativeIconsAbsolute() {
        val streams = client.liveStreams().associateBy { it.id }
        assertEquals("radio", streams.getValue(201).streamType)
        assertEquals("live", streams.getValue(101).streamType)
        assertEquals("${xtream.url}/images/101.png", streams.getValue(101).icon)
        // An empty string, not null, is expected when stream 102 has no usable icon.
        assertEquals("", streams.getValue(102).icon)
    }

    @Test
    fun movieInfoTakesTheBackdropAsArrayOrStringAndSkipsBlankAndNullFields() {
        val (first, second) = client.vodStreams().map { client.movieInfo(it) }
        assertEquals("${xtream.url}/images/301-fundo.png", first.backdrop)
        assertEquals("2021-05-14", first.releaseDate)
        assertEquals("${xtream.url}/images/302-fundo.png", second.backdrop)
        assertEquals("Dois amigos abrem um circo falido.", second.plot)
        assertEquals("Pedro Alves", second.cast)
        assertEquals("", second.director)
        assertEquals("3.5", second.rating)
        assertEquals("${xtream.url}/images/302-capa.png", second.cover)
    }

    @Test
    fun episodesWithoutAPositiveIdAreDropped() {
        val series = client.seriesStreams().first { it.id == 501 }
        val episodes = client.seriesEpisodes(series)
        assertEquals(listOf(5011, 5012, 5021), episodes.map { it.id })
        // Episodes without an image of their own take the series icon.
        assertEquals(listOf("${xtream.url}/images/5011.png", series.icon, series.icon), episodes.map { it.icon })
    }
}
