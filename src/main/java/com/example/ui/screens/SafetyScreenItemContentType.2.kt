package com.example.ui.screens

/**
 * Maps a list index to the content type of the item at that index.
 */
class SafetyScreenItemContentType(private val contentType: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(p1: Int): Any? {
        // p1 must be a valid index into items; the type comes from that item.
        return contentType(items[p1])
    }
}
