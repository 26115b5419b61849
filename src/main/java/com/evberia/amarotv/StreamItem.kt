package com.evberia.amarotv

/**
 * Only extension has a default; every other field must be passed.
 */
data class StreamItem(
    val id: Int,
    val name: String,
    val icon: String,
    val categoryId: String,
    val streamType: String,
    val extension: String = ""
)

/**
 * "{streamType}:{id}": one key per item, for favourites and resume points.
 */
fun StreamItem.key(): String = "$streamType:$id"
