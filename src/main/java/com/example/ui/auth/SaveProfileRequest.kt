/*
 * Sends a profile update through the session's api and returns the user response.
 */
package com.example.ui.auth

import com.example.data.remote.ProfileBody
import com.example.data.remote.UserResponse

/**
 * Name and phone are trimmed, and a null avatar color or emoji is sent as an empty string rather
 * than left out.
 */
internal suspend fun SessionViewModel.saveProfileRequest(
    name: String,
    avatarColor: String?,
    avatarEmoji: String?,
    phone: String,
): UserResponse =
    api.updateProfile(ProfileBody(name.trim(), avatarColor ?: "", avatarEmoji ?: "", phone.trim()))
