/*
 * Maps a list index to the key function's result for that item.
 */
package com.example.ui.screens

class MapItemKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(index: Int) = key(items[index])
}
