package com.example.ui.auth

import com.example.data.remote.AuthResponse
import com.example.data.remote.GoogleLoginBody

/**
 * Declined consent is passed as null, never as false.
 */
internal suspend fun SessionViewModel.googleLoginRequest(
    idToken: String,
    privacyAccepted: Boolean,
): AuthResponse =
    // The consent flag is only sent when it was given; otherwise it is left out.
    api.googleLogin(GoogleLoginBody(idToken, if (privacyAccepted) true else null))
