package com.example.ui.auth

import com.example.data.remote.InviteBody
import com.example.data.remote.InviteResponse

/** Create an invite code for the given role. */
suspend fun SessionViewModel.createInviteRequest(role: String): InviteResponse =
    api.createInvite(InviteBody(role))
