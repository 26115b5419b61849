/*
 * Exercises WatchProgressStore's save rules directly on the application context, without the UI.
 * The tests cover which items and positions are skipped, when an entry counts as finished, and how
 * entries are ordered, deduplicated per item and type, and capped. Each test reads the stored list
 * back through load and compares the item ids.
 */
package com.evberia.amarotv

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WatchProgressStoreTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    private fun item(id: Int, type: String = "movie") = StreamItem(id, "Item $id", "", "10", type, "mp4")

    private fun ids() = WatchProgressStore.load(context).map { it.item.id }

    @Test
    fun liveRadioAndTheFirstFiveSecondsAreNotSaved() {
        WatchProgressStore.save(context, item(1, "live"), 60_000, 0)
        WatchProgressStore.save(context, item(2, "radio"), 60_000, 0)
        // 4_999 ms is one millisecond short of five seconds, so even a film is skipped.
        WatchProgressStore.save(context, item(3), 4_999, 100_000)
        assertEquals(emptyList<Int>(), ids())
    }

    @Test
    fun theLastTwentySecondsCountAsFinishedAndRemoveTheEntry() {
        WatchProgressStore.save(context, item(1), 30_000, 100_000)
        // 80_000 of 100_000 leaves exactly 20 s, which is enough to drop the entry saved at 30 s.
        WatchProgressStore.save(context, item(1), 80_000, 100_000)
        assertEquals(emptyList<Int>(), ids())
    }

    @Test
    fun oneEntryPerItemNewestFirstAndFortyKept() {
        // Ids 0 to 44 are saved in order, each going to the front, so 44 leads and 0 is oldest.
        for (id in 0 until 45) WatchProgressStore.save(context, item(id), 10_000, 100_000)
        WatchProgressStore.save(context, item(44, "episode"), 10_000, 100_000)
        WatchProgressStore.save(context, item(30), 50_000, 100_000)
        // 0 to 5 fell out; episode 44 is an item of its own; film 30 moved to the front.
        assertEquals(listOf(30, 44) + (44 downTo 31) + (29 downTo 6), ids())
        // The re-saved film carries its new 50 s position, not the 10 s stored first.
        assertEquals(50_000L, WatchProgressStore.load(context)[0].positionMs)
    }
}
