/*
 * A key function that returns null for every item, whatever it is.
 */
package com.example.ui.screens

object FamilyNullItemKey : (Any) -> Any? {
    override fun invoke(item: Any): Any? = null
}
