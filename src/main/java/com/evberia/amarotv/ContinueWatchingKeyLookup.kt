/*
 * Maps a list index to its item's key; an out-of-range index throws.
 */
package com.evberia.amarotv

class ContinueWatchingKeyLookup(private val key: (Any?) -> Any, private val items: List<StreamItem>) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
