package com.evberia.amarotv

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LicenseStoreTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val day = 86_400_000L

    private fun startTrial(daysAgo: Long) = context.getSharedPreferences("amaro_tv_license", Context.MODE_PRIVATE).edit()
        .putLong("trial_start", System.currentTimeMillis() - daysAgo * day).commit()

    @Test
    fun theTrialLastsSevenDays() {
        assertEquals("trial", LicenseStore.current(context).state)
        startTrial(6)
        assertEquals("trial", LicenseStore.current(context).state)
        startTrial(8)
        val expired = LicenseStore.current(context)
        assertEquals("expired", expired.state)
        assertEquals((System.currentTimeMillis() - day).toDouble(), expired.trialEndsAt.toDouble(), 1_000.0)
    }

    @Test
    fun aRemoteTrialEndThatHasPassedExpiresTheTrialEarly() {
        startTrial(1)
        LicenseStore.saveRemote(context, System.currentTimeMillis() - 1_000, 0L)
        assertEquals("expired", LicenseStore.current(context).state)
    }

    @Test
    fun theDeviceIdIsStableAndShaped() {
        val id = LicenseStore.deviceId(context)
        assertTrue(id, id.matches(Regex("ATV-[0-9A-F]{4}-[0-9A-F]{4}")))
        assertEquals(id, LicenseStore.current(context).deviceId)
    }
}
