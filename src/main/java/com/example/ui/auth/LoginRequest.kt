/*
 * Sends a login through the session's api and returns its auth response.
 */
package com.example.ui.auth

import com.example.data.remote.AuthResponse
import com.example.data.remote.LoginBody

/**
 * Only the email is trimmed; the password is sent as typed.
 */
internal suspend fun SessionViewModel.loginRequest(email: String, password: String): AuthResponse =
    api.login(LoginBody(email.trim(), password))
