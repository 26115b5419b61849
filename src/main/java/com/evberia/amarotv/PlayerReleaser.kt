/*
 * When the effect is disposed, reports the final playback progress and then releases the player.
 */
package com.evberia.amarotv

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

class PlayerReleaser(
    private val onProgress: (Long, Long) -> Unit,
    private val player: ExoPlayer
) : DisposableEffectResult {
    override fun dispose() {
        // Position and duration are read before release and clamped at zero, since an unknown
        // duration is reported as a negative value.
        onProgress(player.currentPosition.coerceAtLeast(0L), player.duration.coerceAtLeast(0L))
        player.release()
    }
}
