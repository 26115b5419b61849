/*
 * Pairs a stream item with its playback position, duration and update time.
 */
package com.evberia.amarotv

data class WatchProgress(
    val item: StreamItem,
    val positionMs: Long,
    val durationMs: Long,
    val updatedAt: Long
)
