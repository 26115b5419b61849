/*
 * Mirrors player events into Compose state. Playing status and error text are written into the
 * given states. When an episode ends and a next episode exists, that episode is passed to the
 * sibling-play callback.
 */
package com.evberia.amarotv

import androidx.compose.runtime.MutableState
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player

class PlayerListener(
    private val isPlayingState: MutableState<Boolean>,
    private val item: StreamItem,
    private val nextEpisode: StreamItem?,
    private val onPlaySibling: (StreamItem) -> Unit,
    private val playerErrorState: MutableState<String>
) : Player.Listener {
    override fun onIsPlayingChanged(isPlaying: Boolean) {
        isPlayingState.value = isPlaying
    }

    override fun onPlaybackStateChanged(playbackState: Int) {
        // When an episode finishes, continue with the next one if there is one
        if (playbackState == Player.STATE_ENDED && item.streamType == "episode" && nextEpisode != null) onPlaySibling(nextEpisode)
    }

    override fun onPlayerError(error: PlaybackException) {
        // A null error message falls back to a fixed failure text, so the error state always holds
        // a string.
        playerErrorState.value = error.message ?: "Falha ao reproduzir."
    }
}
