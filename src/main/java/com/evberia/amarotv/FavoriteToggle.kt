/*
 * Adapts toggleFavorite into a one-argument function that carries the context and shared
 * favorite-key state into each call.
 */
package com.evberia.amarotv

import android.content.Context
import androidx.compose.runtime.MutableState

internal class FavoriteToggle(
    private val context: Context,
    private val favoriteKeys: MutableState<Set<String>>
) : (StreamItem) -> Unit {
    override fun invoke(item: StreamItem) = toggleFavorite(context, favoriteKeys, item)
}
