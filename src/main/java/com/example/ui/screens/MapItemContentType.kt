/*
 * Maps a list index to contentType applied to the item there.
 */
package com.example.ui.screens

class MapItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int) = contentType(items[index])
}
