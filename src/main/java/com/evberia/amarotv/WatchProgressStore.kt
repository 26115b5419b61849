/*
 * Keeps a resume list for playback in private shared preferences, stored as one JSON array string.
 * save reads the whole list through load and drops any entry with the same item key. It then
 * either writes the list back without that entry or puts the new entry first and keeps at most 40.
 * load rebuilds the entries newest first and yields an empty list if parsing fails.
 */
package com.evberia.amarotv

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject

object WatchProgressStore {
    private const val PREFS = "amaro_tv_watch_progress"
    private const val KEY_ITEMS = "items"

    fun load(context: Context): List<WatchProgress> {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        // A missing key reads as an empty array, and orEmpty covers a null return.
        val raw = prefs.getString(KEY_ITEMS, "[]").orEmpty()
        // A malformed entry or a missing item object throws, and runCatching then discards the
        // whole list, not just that entry.
        return runCatching {
            val array = JSONArray(if (raw.isBlank()) "[]" else raw)
            buildList {
                for (index in 0 until array.length()) {
                    val obj = array.getJSONObject(index)
                    // Missing item fields fall back to defaults, such as id 0 and streamType
                    // "movie".
                    val item = obj.getJSONObject("item").let { itemObj ->
                        StreamItem(
                            id = itemObj.optInt("id", 0),
                            name = itemObj.optString("name", "Conteúdo"),
                            icon = itemObj.optString("icon", ""),
                            categoryId = itemObj.optString("categoryId", ""),
                            streamType = itemObj.optString("streamType", "movie"),
                            extension = itemObj.optString("extension", "")
                        )
                    }
                    add(
                        WatchProgress(
                            item = item,
                            positionMs = obj.optLong("positionMs", 0L),
                            durationMs = obj.optLong("durationMs", 0L),
                            updatedAt = obj.optLong("updatedAt", 0L)
                        )
                    )
                }
            }.sortedByDescending { it.updatedAt }
        }.getOrDefault(emptyList())
    }

    fun save(context: Context, item: StreamItem, positionMs: Long, durationMs: Long) {
        // Live and radio streams get no resume point.
        if (item.streamType == "live" || item.streamType == "radio") return
        // Positions under five seconds return before removal, so any earlier entry for the item
        // stays.
        if (positionMs < 5_000L) return
        val current = load(context).toMutableList()
        // Removing by key first keeps at most one entry per item.
        current.removeAll { it.item.key() == item.key() }
        // Within the last 20 seconds counts as finished, so no progress is kept
        if (durationMs > 0L && positionMs >= durationMs - 20_000L) {
            // Example: with a duration of 3,600,000 and a position of 3,585,000, the position is
            // past 3,580,000, so the entry is removed and not re-added.
            write(context, current)
            return
        }
        // The list from load is newest first, so take(40) drops the oldest entries.
        current.add(0, WatchProgress(item, positionMs, durationMs, System.currentTimeMillis()))
        write(context, current.take(40))
    }

    private fun write(context: Context, items: List<WatchProgress>) {
        val array = JSONArray()
        items.forEach { progress ->
            array.put(
                JSONObject()
                    .put("item", JSONObject()
                        .put("id", progress.item.id)
                        .put("name", progress.item.name)
                        .put("icon", progress.item.icon)
                        .put("categoryId", progress.item.categoryId)
                        .put("streamType", progress.item.streamType)
                        .put("extension", progress.item.extension))
                    .put("positionMs", progress.positionMs)
                    .put("durationMs", progress.durationMs)
                    .put("updatedAt", progress.updatedAt)
            )
        }
        // Each write replaces the whole stored array, and apply saves it in the background.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit()
            .putString(KEY_ITEMS, array.toString())
            .apply()
    }
}
