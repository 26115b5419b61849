/*
 * Refreshes the license from a remote endpoint: it posts the device id, stores the trial and
 * license end times from the JSON reply through LicenseStore, and returns the recomputed state. On
 * a blank URL, a non-2xx reply or any exception it returns the state LicenseStore reported before
 * the request, so a failed request leaves the stored values as they were.
 */
package com.evberia.amarotv

import android.content.Context
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.nio.charset.StandardCharsets
import java.time.LocalDateTime
import java.time.ZoneId
import org.json.JSONObject

object LicenseClient {
    fun sync(context: Context): AppLicenseState {
        val current = LicenseStore.current(context)

        if (LicenseConfig.API_URL.isBlank()) {
            return current
        }

        // The id is form-encoded as the only field of the body, matching the Content-Type set
        // below.
        val body = "device_id=" + URLEncoder.encode(current.deviceId, StandardCharsets.UTF_8.toString())

        val url = URL(LicenseConfig.API_URL)
        val connection = (url.openConnection() as HttpURLConnection).apply {
            requestMethod = "POST"
            doOutput = true
            connectTimeout = 10000
            readTimeout = 15000
            setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
            setRequestProperty("User-Agent", "AmaroTV/5.5.0C1")
        }

        return try {
            // Writing the body sends the request, and use closes the stream before responseCode is
            // read.
            connection.outputStream.use { output ->
                output.write(body.toByteArray(StandardCharsets.UTF_8))
            }

            val code = connection.responseCode
            if (code !in 200..299) {
                // Returning here still runs the finally block, so the connection is disconnected.
                return current
            }

            val raw = connection.inputStream.bufferedReader(StandardCharsets.UTF_8).use { it.readText() }
            val json = JSONObject(raw)

            // Each date falls back to the value in current, so a reply that omits a field rewrites
            // the existing end time; when no remote trial end was stored, that value is the local
            // trial end.
            LicenseStore.saveRemote(
                context = context,
                trialEndsAt = json.dateFieldMillis("trial_ends_at", "trial_expires_at", current.trialEndsAt),
                validUntil = json.dateFieldMillis("valid_until", "license_expires_at", current.validUntil)
            )

            // State is recomputed from the saved values, and message prefers message, then status,
            // then an empty string.
            LicenseStore.current(context).copy(
                message = json.optString("message", json.optString("status", ""))
            )
        } catch (_: Exception) {
            current
        } finally {
            connection.disconnect()
        }
    }

    /**
     * Reads a time as epoch milliseconds from epochKey when that is positive, otherwise parses
     * isoKey as a local date-time in the device's default zone.
     */
    private fun JSONObject.dateFieldMillis(
        epochKey: String,
        isoKey: String,
        fallback: Long
    ): Long {
        val epoch = optLong(epochKey, 0L)

        if (epoch > 0L) {
            return epoch
        }

        val iso = optString(isoKey, "").trim()

        if (iso.isBlank() || iso.equals("null", ignoreCase = true)) {
            return fallback
        }

        return runCatching {
            // A space separator becomes T, so yyyy-MM-dd HH:mm:ss parses; a date with no time
            // part, or one with an offset, fails and yields fallback.
            val normalized = iso.replace(" ", "T")
            LocalDateTime.parse(normalized)
                .atZone(ZoneId.systemDefault())
                .toInstant()
                .toEpochMilli()
        }.getOrDefault(fallback)
    }
}
