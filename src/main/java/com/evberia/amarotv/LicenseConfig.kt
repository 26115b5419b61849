/*
 * Holds the license endpoint and trial length in days; a blank URL makes sync skip the network.
 */
package com.evberia.amarotv

object LicenseConfig {
    // Production: deve usar apenas HTTPS.
    // Mesmo que o servidor ainda não responda, o app não bloqueia nem libera por erro de rede.
    const val API_URL = "https://tv-license.example/api/license.php"

    const val TRIAL_DAYS = 7
}
