/*
 * Holds seven text fields describing a series, each defaulting to an empty string.
 */
package com.evberia.amarotv

data class SeriesInfoData(
    val plot: String = "",
    val genre: String = "",
    val cast: String = "",
    val rating: String = "",
    val releaseDate: String = "",
    val backdrop: String = "",
    val cover: String = ""
)
