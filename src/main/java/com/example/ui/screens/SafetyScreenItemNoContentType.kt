/*
 * Content-type function that returns null for any item it receives.
 */
package com.example.ui.screens

object SafetyScreenItemNoContentType : (Any?) -> Nothing? {
    override operator fun invoke(item: Any?): Nothing? = null
}
