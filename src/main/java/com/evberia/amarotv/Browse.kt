package com.evberia.amarotv

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Runs a blocking XtreamClient call off the main thread; null while it loads.
 */
@Composable
private fun <T> load(key: Any, call: () -> T): Result<T>? =
    produceState<Result<T>?>(null, key) { value = withContext(Dispatchers.IO) { runCatching(call) } }.value

/**
 * Shows the loading state or the error text, else the loaded content.
 */
@Composable
private fun <T> Loaded(result: Result<T>?, content: @Composable (T) -> Unit) {
    when {
        result == null -> Text("Carregando...")
        result.isFailure -> Text("Erro ao carregar: ${result.exceptionOrNull()?.message}")
        else -> content(result.getOrThrow())
    }
}

/**
 * Categories on the left, the chosen category's items on the right. kind is "live", "movie" or
 * "series".
 */
@Composable
fun Browse(client: XtreamClient, kind: String, favoriteKeys: MutableState<Set<String>>, onOpen: (StreamItem) -> Unit) {
    val context = LocalContext.current
    var category by rememberSaveable(kind) { mutableStateOf<String?>(null) }
    var locked by remember(kind) { mutableStateOf<Category?>(null) }
    val pin = remember { mutableStateOf("") }
    var pinMessage by remember { mutableStateOf("") }
    val result = load(kind) {
        when (kind) {
            "live" -> client.liveCategories() to client.liveStreams()
            "movie" -> client.vodCategories() to client.vodStreams()
            else -> client.seriesCategories() to client.seriesStreams()
        }
    }
    Loaded(result) { (categories, items) ->
        Row {
            LazyColumn(Modifier.width(260.dp)) {
                items(categories, key = { it.id }) { entry ->
                    TextButton(onClick = {
                        // A name that marks the category as adult locks it while parental control is on.
                        val adult = listOf("adult", "xxx", "+18").any { entry.name.contains(it, ignoreCase = true) }
                        val needsPin = adult && ParentalControlStore.isEnabled(context)
                        locked = if (needsPin) entry else null
                        category = if (needsPin) null else entry.id
                        pin.value = ""
                        pinMessage = ""
                    }) { Text(entry.name) }
                }
            }
            val asked = locked
            val open = category
            if (asked != null) {
                Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    Text("Categoria protegida pelo controle parental.")
                    PinField("PIN", pin)
                    Button(onClick = {
                        if (pin.value == ParentalControlStore.getPin(context)) {
                            category = asked.id
                            locked = null
                        } else {
                            pinMessage = "PIN incorreto."
                        }
                    }) { Text("Desbloquear") }
                    if (pinMessage.isNotEmpty()) Text(pinMessage)
                }
            } else if (open != null) {
                StreamList(items.filter { it.categoryId == open }, favoriteKeys, onOpen)
            } else {
                Text("Escolha uma categoria.", Modifier.padding(16.dp))
            }
        }
    }
}

/**
 * Items with their favourite toggle; radio entries are marked as such.
 */
@Composable
private fun StreamList(items: List<StreamItem>, favoriteKeys: MutableState<Set<String>>, onOpen: (StreamItem) -> Unit) {
    val toggle = FavoriteToggle(LocalContext.current, favoriteKeys)
    LazyColumn {
        items(items, key = { it.key() }) { item ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                val favorite = item.key() in favoriteKeys.value
                IconButton(onClick = { toggle(item) }) {
                    Icon(
                        if (favorite) Icons.Default.Favorite else Icons.Default.FavoriteBorder,
                        contentDescription = if (favorite) "Remover dos favoritos" else "Adicionar aos favoritos"
                    )
                }
                TextButton(onClick = { onOpen(item) }) { Text(if (item.streamType == "radio") "${item.name} (rádio)" else item.name) }
            }
        }
    }
}

/**
 * The favourite items of every kind, taken from the server's lists.
 */
@Composable
fun Favorites(client: XtreamClient, favoriteKeys: MutableState<Set<String>>, onOpen: (StreamItem) -> Unit) {
    val result = load(Unit) { client.liveStreams() + client.vodStreams() + client.seriesStreams() }
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text("Favoritos", style = MaterialTheme.typography.headlineMedium)
        Loaded(result) { items ->
            val favorites = items.filter { it.key() in favoriteKeys.value }
            if (favorites.isEmpty()) Text("Nenhum favorito ainda.") else StreamList(favorites, favoriteKeys, onOpen)
        }
    }
}

/**
 * A film's or a series' details: a film has a button that plays it, a series its episode list.
 */
@Composable
fun Details(client: XtreamClient, item: StreamItem, onPlay: (StreamItem, List<StreamItem>) -> Unit, onBack: () -> Unit) {
    BackHandler(onBack = onBack)
    if (item.streamType == "movie") {
        Loaded(load(item) { client.movieInfo(item) }) { info ->
            DetailsLayout(item, info.cover, info.backdrop, info.plot, listOf("Gênero" to info.genre, "Elenco" to info.cast, "Diretor" to info.director, "Avaliação" to info.rating, "Lançamento" to info.releaseDate, "Duração" to info.duration)) {
                item { Button(onClick = { onPlay(item, emptyList()) }) { Text("Assistir") } }
            }
        }
    } else {
        Loaded(load(item) { client.seriesInfo(item) to client.seriesEpisodes(item) }) { (info, episodes) ->
            DetailsLayout(item, info.cover, info.backdrop, info.plot, listOf("Gênero" to info.genre, "Elenco" to info.cast, "Avaliação" to info.rating, "Lançamento" to info.releaseDate)) {
                items(episodes, key = { it.id }) { episode -> TextButton(onClick = { onPlay(episode, episodes) }) { Text(episode.name) } }
            }
        }
    }
}

@Composable
private fun DetailsLayout(item: StreamItem, cover: String, backdrop: String, plot: String, fields: List<Pair<String, String>>, actions: LazyListScope.() -> Unit) {
    Box(Modifier.fillMaxSize()) {
        if (backdrop.isNotBlank()) AsyncImage(backdrop, null, Modifier.fillMaxSize(), contentScale = ContentScale.Crop, alpha = 0.25f)
        Row(Modifier.padding(16.dp)) {
            if (cover.isNotBlank()) AsyncImage(cover, item.name, Modifier.size(160.dp, 240.dp))
            LazyColumn(Modifier.padding(start = 16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                item { Text(item.name, style = MaterialTheme.typography.headlineMedium) }
                item { Text(plot) }
                items(fields.filter { it.second.isNotBlank() }) { (label, value) -> Text("$label: $value") }
                actions()
            }
        }
    }
}
