/*
 * Server address and login that XtreamClient reads for every request.
 */
package com.evberia.amarotv

data class XtreamCredentials(
    val server: String,
    val username: String,
    val password: String
)
