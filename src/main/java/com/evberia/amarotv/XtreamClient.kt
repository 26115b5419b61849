/*
 * Fetches account, catalog and detail data from an Xtream-style player_api.php endpoint over
 * blocking HTTP GET, and builds playback addresses from the same server base and credentials. Each
 * public fetch goes through request, which returns the raw body. A parser then reads that body
 * with org.json's lenient opt getters, so missing fields fall back to defaults instead of
 * throwing. Image values pass through firstNonBlank and normalizeImageUrl, which skip blank or
 * literal "null" entries and resolve relative paths.
 */
package com.evberia.amarotv

import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.nio.charset.StandardCharsets
import org.json.JSONArray
import org.json.JSONObject

class XtreamClient(private val credentials: XtreamCredentials) {
    private val baseServer = credentials.server.trim().trimEnd('/')

    private fun enc(value: String): String = URLEncoder.encode(value, StandardCharsets.UTF_8.toString())

    /**
     * The action is appended without encoding, so callers can carry extra parameters such as
     * "get_vod_info&vod_id=5". A null or blank action produces the bare account query that
     * authenticate uses.
     */
    private fun request(action: String? = null): String {
        val actionPart = if (action.isNullOrBlank()) "" else "&action=$action"
        val endpoint = "$baseServer/player_api.php?username=${enc(credentials.username)}&password=${enc(credentials.password)}$actionPart"
        val connection = URL(endpoint).openConnection() as HttpURLConnection
        connection.requestMethod = "GET"
        connection.connectTimeout = 12_000
        connection.readTimeout = 25_000
        connection.setRequestProperty("User-Agent", "AmaroTV/5.5.0C1")
        // Any status outside 200–299 throws IllegalStateException, and timeouts or socket errors
        // propagate from responseCode or inputStream. On either path, finally still disconnects.
        return try {
            val code = connection.responseCode
            if (code !in 200..299) {
                throw IllegalStateException("Servidor respondeu HTTP $code")
            }
            connection.inputStream.bufferedReader().use { it.readText() }
        } finally {
            connection.disconnect()
        }
    }

    /**
     * Returns true only when user_info.auth is 1 and status is "Active", ignoring case; a missing
     * status counts as Active. If auth is 1 with another status, that status is reported. Any
     * other auth value is reported as bad credentials. A body that is not a JSON object throws
     * JSONException rather than returning false.
     */
    fun authenticate(): Pair<Boolean, String> {
        val raw = request()
        val root = JSONObject(raw)
        val userInfo = root.optJSONObject("user_info") ?: return false to "Resposta inválida do servidor."
        val auth = userInfo.optInt("auth", 0)
        val status = userInfo.optString("status", "Active")
        return if (auth == 1 && status.equals("Active", ignoreCase = true)) {
            true to "Conectado com sucesso."
        } else if (auth == 1) {
            false to "Conta com status: $status"
        } else {
            false to "Usuário ou senha inválidos."
        }
    }

    /**
     * The address the player opens: live and radio as {id}.ts, films and episodes with their
     * container extension.
     */
    fun streamUrl(item: StreamItem): String {
        // Every type other than live, radio or movie, including "episode", maps to the series
        // path. For example, episode 42 with extension mkv gives base/series/user/pass/42.mkv.
        // Unlike in request, username and password go into the path without URL encoding.
        val (path, extension) = when (item.streamType) {
            "live", "radio" -> "live" to "ts"
            "movie" -> "movie" to item.extension
            else -> "series" to item.extension
        }
        return "$baseServer/$path/${credentials.username}/${credentials.password}/${item.id}.$extension"
    }

    /**
     * The three category fetches differ only in action name and share parseCategories.
     */
    fun liveCategories(): List<Category> = parseCategories(request("get_live_categories"))
    fun vodCategories(): List<Category> = parseCategories(request("get_vod_categories"))
    fun seriesCategories(): List<Category> = parseCategories(request("get_series_categories"))

    /**
     * Live entries may be retagged "radio" inside parseStreams.
     */
    fun liveStreams(): List<StreamItem> = parseStreams(request("get_live_streams"), "live")
    fun vodStreams(): List<StreamItem> = parseStreams(request("get_vod_streams"), "movie")
    fun movieInfo(movie: StreamItem): MovieInfoData {
        val raw = request("get_vod_info&vod_id=${movie.id}")
        val root = JSONObject(raw)
        val info = root.optJSONObject("info") ?: JSONObject()
        val movieData = root.optJSONObject("movie_data") ?: JSONObject()

        // Tries each name in info and then in movie_data before moving to the next name. So "plot"
        // found in movie_data wins over "description" found in info.
        fun field(vararg names: String): String {
            for (name in names) {
                val fromInfo = info.optString(name, "")
                if (fromInfo.isNotBlank() && !fromInfo.equals("null", true)) return fromInfo
                val fromMovieData = movieData.optString(name, "")
                if (fromMovieData.isNotBlank() && !fromMovieData.equals("null", true)) return fromMovieData
            }
            return ""
        }

        // backdrop_path may be an array, in which case its first element is used, or a plain
        // string. Any other value falls back to field, which also searches movie_data.
        val backdrop = when (val value = info.opt("backdrop_path")) {
            is JSONArray -> value.optString(0, "")
            is String -> value
            else -> field("backdrop", "backdrop_path")
        }

        // Because field already rejects blank and "null" values, firstNonBlank here just takes the
        // first non-empty candidate. The cover falls back to the list item's icon last.
        return MovieInfoData(
            plot = field("plot", "description"),
            genre = field("genre"),
            cast = field("cast", "actors"),
            director = field("director"),
            rating = firstNonBlank(field("rating"), field("rating_5based")),
            releaseDate = firstNonBlank(field("releaseDate"), field("release_date"), field("releasedate")),
            duration = firstNonBlank(field("duration"), field("duration_secs")),
            backdrop = normalizeImageUrl(backdrop),
            cover = normalizeImageUrl(firstNonBlank(field("movie_image"), field("cover_big"), field("cover"), field("stream_icon"), movie.icon))
        )
    }

    /**
     * Reads only the "info" object; a non-string, non-array backdrop yields "". It issues its own
     * request for the same action that seriesEpisodes also calls.
     */
    fun seriesInfo(series: StreamItem): SeriesInfoData {
        val raw = request("get_series_info&series_id=${series.id}")
        val root = JSONObject(raw)
        val info = root.optJSONObject("info") ?: JSONObject()

        val backdrop = when (val value = info.opt("backdrop_path")) {
            is JSONArray -> value.optString(0, "")
            is String -> value
            else -> ""
        }

        return SeriesInfoData(
            plot = firstNonBlank(info.optString("plot", ""), info.optString("description", "")),
            genre = info.optString("genre", ""),
            cast = info.optString("cast", ""),
            rating = firstNonBlank(info.optString("rating", ""), info.optString("rating_5based", "")),
            releaseDate = firstNonBlank(info.optString("releaseDate", ""), info.optString("release_date", "")),
            backdrop = normalizeImageUrl(backdrop),
            cover = normalizeImageUrl(firstNonBlank(info.optString("cover", ""), info.optString("cover_big", ""), series.icon))
        )
    }

    /**
     * Season keys are visited in the order JSONObject yields them, and the final sort fixes the
     * order.
     */
    fun seriesEpisodes(series: StreamItem): List<StreamItem> {
        val raw = request("get_series_info&series_id=${series.id}")
        val root = JSONObject(raw)
        val episodes = root.optJSONObject("episodes") ?: return emptyList()
        val output = mutableListOf<StreamItem>()
        val seasonKeys = episodes.keys()
        while (seasonKeys.hasNext()) {
            val season = seasonKeys.next()
            val seasonArray = episodes.optJSONArray(season) ?: continue
            for (i in 0 until seasonArray.length()) {
                val episode = seasonArray.optJSONObject(i) ?: continue
                val episodeInfo = episode.optJSONObject("info")
                val episodeIdRaw = episode.optString("id", "0")
                // A non-numeric string id falls back to optInt, and an id of 0 or below skips the
                // episode.
                val episodeId = episodeIdRaw.toIntOrNull() ?: episode.optInt("id", 0)
                if (episodeId <= 0) continue
                // Without episode_num, the 1-based position within the season array is used.
                val episodeNumber = episode.optInt("episode_num", i + 1)
                val title = firstNonBlank(episode.optString("title", ""), episode.optString("name", ""), "Episódio $episodeNumber")
                val movieImage = episodeInfo?.optString("movie_image", "").orEmpty()
                val coverBig = episodeInfo?.optString("cover_big", "").orEmpty()
                // The name encodes season and episode as "T{season} • E{n} • title", and the sort
                // below parses those numbers back out of it.
                output.add(
                    StreamItem(
                        id = episodeId,
                        name = "T$season • E$episodeNumber • $title",
                        icon = normalizeImageUrl(firstNonBlank(movieImage, coverBig, series.icon)),
                        categoryId = series.categoryId,
                        streamType = "episode",
                        extension = episode.optString("container_extension", "mp4").ifBlank { "mp4" }
                    )
                )
            }
        }
        // Sorts numerically, so "T2 • E10" comes after "T2 • E9". Each regex takes its first match
        // in the name, so a non-numeric season key can pick up digits later in the name or sort as
        // 0. Ties keep insertion order because sortedWith is stable.
        return output.sortedWith(compareBy(
            { Regex("T(\\d+)").find(it.name)?.groupValues?.getOrNull(1)?.toIntOrNull() ?: 0 },
            { Regex("E(\\d+)").find(it.name)?.groupValues?.getOrNull(1)?.toIntOrNull() ?: 0 }
        ))
    }

    /**
     * Uses getJSONObject, so a non-object array entry throws JSONException. A missing series_id
     * gives id 0.
     */
    fun seriesStreams(): List<StreamItem> {
        val array = JSONArray(request("get_series"))
        val output = mutableListOf<StreamItem>()
        for (i in 0 until array.length()) {
            val item = array.getJSONObject(i)
            output.add(
                StreamItem(
                    id = item.optInt("series_id", 0),
                    name = item.optString("name", "Série"),
                    icon = normalizeImageUrl(firstNonBlank(
                        item.optString("cover", ""),
                        item.optString("cover_big", ""),
                        item.optString("stream_icon", ""),
                        item.optString("movie_image", ""),
                        item.optString("poster", "")
                    )),
                    categoryId = item.optString("category_id", ""),
                    streamType = "series"
                )
            )
        }
        return output
    }

    private fun parseCategories(raw: String): List<Category> {
        // The body must be a top-level JSON array; an error object from the server throws
        // JSONException here.
        val array = JSONArray(raw)
        val output = mutableListOf<Category>()
        for (i in 0 until array.length()) {
            val item = array.getJSONObject(i)
            output.add(
                Category(
                    id = item.optString("category_id", ""),
                    name = item.optString("category_name", "Categoria")
                )
            )
        }
        return output
    }

    private fun parseStreams(raw: String, type: String): List<StreamItem> {
        val array = JSONArray(raw)
        val output = mutableListOf<StreamItem>()
        for (i in 0 until array.length()) {
            val item = array.getJSONObject(i)
            // Lowercasing lets labels such as "Radio_Streams" match "radio".
            val streamTypeLabel = item.optString("stream_type", "").lowercase()
            // Live entries whose provider type mentions radio are tagged as radio
            val resolvedType = when {
                type == "live" && streamTypeLabel.contains("radio") -> "radio"
                else -> type
            }
            output.add(
                StreamItem(
                    id = item.optInt("stream_id", 0),
                    name = item.optString("name", "Conteúdo"),
                    icon = normalizeImageUrl(firstNonBlank(
                        item.optString("stream_icon", ""),
                        item.optString("cover", ""),
                        item.optString("cover_big", ""),
                        item.optString("movie_image", ""),
                        item.optString("poster", "")
                    )),
                    categoryId = item.optString("category_id", ""),
                    streamType = resolvedType,
                    extension = item.optString("container_extension", "")
                )
            )
        }
        return output
    }

    /**
     * The literal text "null", in any case, is treated as missing, just like a blank value.
     * Returns "" when no value qualifies.
     */
    private fun firstNonBlank(vararg values: String): String =
        values.firstOrNull { it.isNotBlank() && !it.equals("null", true) } ?: ""


    // Resolves protocol-relative and server-relative image paths
    private fun normalizeImageUrl(value: String): String {
        val clean = value.trim()
        if (clean.isBlank()) return ""
        return when {
            clean.startsWith("//") -> "https:$clean"
            clean.startsWith("/") -> "$baseServer$clean"
            clean.startsWith("http://", true) -> clean
            clean.startsWith("https://", true) -> clean
            else -> clean
        }
    }
}
