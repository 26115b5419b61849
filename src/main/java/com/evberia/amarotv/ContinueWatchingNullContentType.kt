/*
 * Content-type function that returns null for any item it is given.
 */
package com.evberia.amarotv

object ContinueWatchingNullContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
