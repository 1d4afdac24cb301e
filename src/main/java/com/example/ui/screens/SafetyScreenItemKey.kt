/*
 * Turns a per-item key function into an index-based one; an index outside items throws.
 */
package com.example.ui.screens

class SafetyScreenItemKey(
    private val key: (item: Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    override operator fun invoke(index: Int): Any = key.invoke(items[index])
}
