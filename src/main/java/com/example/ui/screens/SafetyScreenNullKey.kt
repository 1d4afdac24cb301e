package com.example.ui.screens

/**
 * Default key/content type provider that always yields null.
 */
object SafetyScreenNullKey : (Any?) -> Any? {
    /**
     * The argument is ignored, so every item gets the same null.
     */
    override fun invoke(item: Any?): Any? {
        return null
    }
}
