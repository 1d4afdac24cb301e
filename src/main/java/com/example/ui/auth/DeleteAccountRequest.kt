package com.example.ui.auth

import com.example.data.remote.DeleteMeBody
import com.example.data.remote.OkResponse

/**
 * Delete the account, re-authenticating with the password or an ID token.
 */
suspend fun SessionViewModel.deleteAccountRequest(password: String?, idToken: String?): OkResponse =
    api.deleteMe(DeleteMeBody(password, idToken))
