/*
 * Holds movie details as plain strings; every field defaults to empty, so any subset can be filled
 * in.
 */
package com.evberia.amarotv

data class MovieInfoData(
    val plot: String       = "",
    val genre: String      = "",
    val cast: String       = "",
    val director: String   = "",
    val rating: String     = "",
    val releaseDate: String = "",
    val duration: String   = "",
    val backdrop: String   = "",
    val cover: String      = ""
)
