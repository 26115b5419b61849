package com.evberia.amarotv

import android.content.Context
import androidx.compose.runtime.MutableState

private const val FAVORITES_PREFS = "amaro_tv_favorites"
private const val KEY_FAVORITES = "keys"

fun loadFavoriteKeys(context: Context): Set<String> =
    context.getSharedPreferences(FAVORITES_PREFS, Context.MODE_PRIVATE)
        .getStringSet(KEY_FAVORITES, emptySet())
        .orEmpty()
        .toSet()

/**
 * Adds the item's key to favoriteKeys or removes it, and keeps the new set in private
 * SharedPreferences.
 */
fun toggleFavorite(context: Context, favoriteKeys: MutableState<Set<String>>, item: StreamItem) {
    val key = item.key()
    favoriteKeys.value = if (key in favoriteKeys.value) favoriteKeys.value - key else favoriteKeys.value + key
    context.getSharedPreferences(FAVORITES_PREFS, Context.MODE_PRIVATE)
        .edit()
        .putStringSet(KEY_FAVORITES, favoriteKeys.value)
        .apply()
}
