package com.example.ui.auth

import com.example.data.remote.ChangePasswordBody
import com.example.data.remote.OkResponse

/** Re-authenticate (current password + ID token) and set a new password. */
suspend fun SessionViewModel.changePasswordRequest(
    currentPassword: String?,
    newPassword: String,
    idToken: String?,
): OkResponse = api.changePassword(ChangePasswordBody(currentPassword, newPassword, idToken))
