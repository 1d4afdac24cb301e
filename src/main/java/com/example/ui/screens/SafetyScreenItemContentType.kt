/*
 * Turns a per-item content-type function into an index-based one by reading items[index].
 */
package com.example.ui.screens

class SafetyScreenItemContentType(
    private val contentType: (item: Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override operator fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
