/*
 * Binds one stream item to a play callback as a no-argument function.
 */
package com.evberia.amarotv

internal class ContinueWatchingPlay(
    private val onPlay: (StreamItem) -> Unit,
    private val item: StreamItem
) : () -> Unit {
    override fun invoke() = onPlay(item)
}
