/*
 * Content-type function that returns null for every item it gets.
 */
package com.example.ui.screens

object MapNullContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
