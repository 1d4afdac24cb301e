/*
 * Wraps a TokenStore as a function returning its current token.
 */
package com.example.ui.auth

import com.example.data.remote.TokenStore

private class TokenGetter(private val store: TokenStore) : () -> String? {
    override fun invoke(): String? = store.get()
}
