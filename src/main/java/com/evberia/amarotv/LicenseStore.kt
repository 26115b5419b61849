/*
 * Keeps license data in one private SharedPreferences file: an install id, the first-run trial
 * start, and the remote trial end and license expiry written by LicenseClient. current derives the
 * device id, starts the trial on its first call, and picks active, trial or expired from those
 * values and the clock. Reading state therefore writes on first use, and every method reads the
 * file fresh, so it sees whatever saveRemote last applied.
 */
package com.evberia.amarotv

import android.content.Context
import android.content.SharedPreferences
import android.provider.Settings
import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import java.util.UUID

object LicenseStore {
    private const val PREFS = "amaro_tv_license"

    private const val KEY_TRIAL_START = "trial_start"
    private const val KEY_INSTALL_ID = "install_id"
    private const val KEY_REMOTE_TRIAL_END = "remote_trial_end"
    private const val KEY_VALID_UNTIL = "valid_until"

    fun deviceId(context: Context): String {
        // O device_id não muda por reinstalação simples.
        // Ele usa o ANDROID_ID como semente e preserva uma chave local estável.
        // Assim, uma reinstalação inicia um trial novo sem alterar o identificador do aparelho.
        val preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        // The stored id is reused once set; only the first call, or one after the file is cleared,
        // reaches ANDROID_ID or a random UUID.
        var installId = preferences.getString(KEY_INSTALL_ID, null).orEmpty()

        if (installId.isBlank()) {
            val androidId = Settings.Secure.getString(
                context.contentResolver,
                Settings.Secure.ANDROID_ID
            ).orEmpty()

            installId = androidId.ifBlank { UUID.randomUUID().toString() }
            preferences.edit().putString(KEY_INSTALL_ID, installId).apply()
        }

        val source = "AMAROTV|$installId"
        val digest = MessageDigest.getInstance("SHA-256")
            .digest(source.toByteArray(StandardCharsets.UTF_8))

        // Only the first four hash bytes are kept; %02X gives two characters per byte, even for
        // negative bytes, so hex is always eight characters and both substrings are in range.
        val hex = digest
            .take(4)
            .joinToString("") { byte -> "%02X".format(byte) }

        // The result has the shape ATV-XXXX-XXXX with uppercase hex digits.
        return "ATV-${hex.substring(0, 4)}-${hex.substring(4, 8)}"
    }

    /**
     * Returns the recorded trial start, recording the current time on the first call; zero counts
     * as not started.
     */
    fun ensureTrialStarted(context: Context): Long {
        val prefs: SharedPreferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val existing = prefs.getLong(KEY_TRIAL_START, 0L)

        if (existing > 0L) {
            return existing
        }

        val now = System.currentTimeMillis()
        prefs.edit().putLong(KEY_TRIAL_START, now).apply()

        return now
    }

    /**
     * Both values are overwritten together, and zero in either means none is known.
     */
    fun saveRemote(context: Context, trialEndsAt: Long, validUntil: Long) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit()
            .putLong(KEY_REMOTE_TRIAL_END, trialEndsAt)
            .putLong(KEY_VALID_UNTIL, validUntil)
            .apply()
    }

    fun current(context: Context): AppLicenseState {
        val deviceId = deviceId(context)
        val prefs: SharedPreferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val now = System.currentTimeMillis()

        val localTrialStart = ensureTrialStarted(context)
        // With seven trial days this adds 7 × 86,400,000 = 604,800,000 ms; the Long literals keep
        // the product in Long arithmetic.
        val localTrialEnd = localTrialStart + (LicenseConfig.TRIAL_DAYS * 24L * 60L * 60L * 1000L)
        val remoteTrialEnd = prefs.getLong(KEY_REMOTE_TRIAL_END, 0L)
        val validUntil = prefs.getLong(KEY_VALID_UNTIL, 0L)

        // A positive server trial end replaces the local one, even when it is earlier.
        val trialEnd = if (remoteTrialEnd > 0L) remoteTrialEnd else localTrialEnd

        // A future validUntil wins over the trial; an expired result still reports the stored
        // validUntil, while a trial result reports zero.
        return when {
            validUntil > now -> {
                AppLicenseState(
                    deviceId = deviceId,
                    state = "active",
                    trialEndsAt = trialEnd,
                    validUntil = validUntil
                )
            }

            trialEnd > now -> {
                AppLicenseState(
                    deviceId = deviceId,
                    state = "trial",
                    trialEndsAt = trialEnd,
                    validUntil = 0L
                )
            }

            else -> {
                AppLicenseState(
                    deviceId = deviceId,
                    state = "expired",
                    trialEndsAt = trialEnd,
                    validUntil = validUntil
                )
            }
        }
    }
}
