/*
 * Maps a list index to the content type of that item.
 */
package com.evberia.amarotv

class ContinueWatchingContentTypeLookup(private val contentType: (Any?) -> Any?, private val items: List<StreamItem>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
