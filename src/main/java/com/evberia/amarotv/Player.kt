package com.evberia.amarotv

import android.app.Activity
import android.content.pm.ActivityInfo
import android.view.SurfaceView
import android.view.View
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer

/**
 * Full-screen ExoPlayer on the item's Xtream URL, from startMs. Leaving reports the position and
 * duration to onProgress; an episode that ends hands the next one to onPlaySibling.
 */
@Composable
fun Player(
    client: XtreamClient,
    item: StreamItem,
    startMs: Long,
    nextEpisode: StreamItem?,
    onPlaySibling: (StreamItem) -> Unit,
    onProgress: (Long, Long) -> Unit,
    onClose: () -> Unit
) {
    val context = LocalContext.current
    val activity = context as? Activity
    val isPlaying = remember { mutableStateOf(false) }
    val playerError = remember { mutableStateOf("") }
    val player = remember {
        ExoPlayer.Builder(context).build().apply {
            setMediaItem(MediaItem.fromUri(client.streamUrl(item)), startMs)
            prepare()
            playWhenReady = true
        }
    }
    DisposableEffect(player) { PlayerReleaser(onProgress, player) }
    DisposableEffect(player) {
        val listener = PlayerListener(isPlaying, item, nextEpisode, onPlaySibling, playerError)
        player.addListener(listener)
        RemovePlayerListener(player, listener)
    }
    DisposableEffect(activity) {
        val oldOrientation = activity?.requestedOrientation
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        RestoreOrientation(activity, oldOrientation)
    }
    DisposableEffect(activity) {
        val decor = activity?.window?.decorView
        val oldFlags = decor?.systemUiVisibility ?: 0
        decor?.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        RestoreSystemUi(decor, oldFlags)
    }
    BackHandler(onBack = onClose)
    Box(Modifier.fillMaxSize().background(Color.Black)) {
        AndroidView(factory = { SurfaceView(it).also(player::setVideoSurfaceView) }, modifier = Modifier.fillMaxSize())
        Text(item.name, Modifier.align(Alignment.TopStart).padding(24.dp), color = Color.White)
        if (playerError.value.isNotEmpty()) Text(playerError.value, Modifier.align(Alignment.Center), color = Color.White)
        Button(onClick = { if (isPlaying.value) player.pause() else player.play() }, modifier = Modifier.align(Alignment.BottomCenter).padding(24.dp)) {
            Text(if (isPlaying.value) "Pausar" else "Reproduzir")
        }
    }
}
