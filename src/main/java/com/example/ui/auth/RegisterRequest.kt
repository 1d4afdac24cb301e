/*
 * Sends a registration through the session's api and returns its auth response.
 */
package com.example.ui.auth

import com.example.data.remote.AuthResponse
import com.example.data.remote.RegisterBody

/**
 * Email and name are trimmed while the password goes as typed; unlike the Google login, the
 * consent flag is sent even when false.
 */
internal suspend fun SessionViewModel.registerRequest(
    email: String,
    name: String,
    password: String,
    privacyAccepted: Boolean,
): AuthResponse =
    api.register(RegisterBody(email.trim(), name.trim(), password, privacyAccepted))
