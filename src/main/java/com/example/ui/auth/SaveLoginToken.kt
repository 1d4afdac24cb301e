/*
 * Stores the token from a login response in the session's token store.
 */
package com.example.ui.auth

import com.example.data.remote.AuthResponse

internal suspend fun SessionViewModel.saveLoginToken(response: AuthResponse) {
    tokenStore.save(response.token)
}
