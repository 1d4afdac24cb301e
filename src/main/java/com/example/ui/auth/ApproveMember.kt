/*
 * Approves a member through the API, rejecting a child without guardian consent locally, then
 * reloads state.
 */
package com.example.ui.auth

import com.example.data.remote.ApiClient
import com.example.data.remote.ApiException
import com.example.data.remote.ApiMember
import com.example.data.remote.ApproveBody
import com.example.data.remote.ROLE_CHILD

suspend fun SessionViewModel.approveMember(member: ApiMember, guardianConsent: Boolean) {
    // A child can only be approved with guardian consent.
    if (member.role == ROLE_CHILD && !guardianConsent) {
        // Thrown as an ApiException so callers catching it handle this like a server error.
        throw ApiException(400, "guardian_consent_required")
    }
    ApiClient.call { api.approve(member.id, ApproveBody(guardianConsent)) }
    loadState()
}
