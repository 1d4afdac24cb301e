/*
 * Stores the token from a Google login response in the session's token store.
 */
package com.example.ui.auth

import com.example.data.remote.AuthResponse

internal suspend fun SessionViewModel.saveGoogleLoginToken(response: AuthResponse) {
    tokenStore.save(response.token)
}
