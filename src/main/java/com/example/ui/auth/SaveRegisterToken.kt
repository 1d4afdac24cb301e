/*
 * Stores the token from a registration response in the session's token store.
 */
package com.example.ui.auth

import com.example.data.remote.AuthResponse

internal suspend fun SessionViewModel.saveRegisterToken(response: AuthResponse) {
    tokenStore.save(response.token)
}
