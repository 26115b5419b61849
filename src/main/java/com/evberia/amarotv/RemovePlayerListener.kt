/*
 * Detaches the given PlayerListener from the player when the owning effect is disposed, so it
 * stops writing into state.
 */
package com.evberia.amarotv

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

class RemovePlayerListener(
    private val player: ExoPlayer,
    private val listener: PlayerListener
) : DisposableEffectResult {
    override fun dispose() {
        player.removeListener(listener)
    }
}
