package com.example.ui.screens

/**
 * Maps a list index to the key of the item at that index.
 */
class SafetyScreenItemKey(private val key: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(p1: Int): Any? {
        // p1 must be a valid index into items; the key comes from that item.
        return key(items[p1])
    }
}
