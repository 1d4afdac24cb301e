package com.example.ui.screens

import androidx.compose.runtime.MutableState
import com.example.data.remote.ApiMember
import com.example.data.remote.ROLE_CHILD

/**
 * Click handler for a pending member's approve button; it always passes false to onApprove.
 */
internal class ApproveClick(private val member: ApiMember, private val onApprove: (ApiMember, Boolean) -> Unit, private val consentFor: MutableState<ApiMember?>): () -> Unit {
    override fun invoke() {
        // Children are routed through the consent step instead of being approved directly
        if (member.role == ROLE_CHILD) consentFor.value = member else onApprove(member, false)
    }
}
