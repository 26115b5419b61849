package com.evberia.amarotv

/**
 * state is "trial", "active" or "expired"; the dates are epoch milliseconds, 0 when unknown.
 */
data class AppLicenseState(
    val deviceId: String,
    val state: String,
    val trialEndsAt: Long,
    val validUntil: Long,
    val message: String = ""
)
