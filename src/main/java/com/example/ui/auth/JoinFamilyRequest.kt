package com.example.ui.auth

import com.example.data.remote.CodeBody
import com.example.data.remote.FamilyResponse

/** Join a family with an invite code. */
suspend fun SessionViewModel.joinFamilyRequest(code: String): FamilyResponse =
    api.join(CodeBody(code.trim()))
