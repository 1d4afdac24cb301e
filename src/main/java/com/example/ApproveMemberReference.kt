/*
 * Adapts a SessionViewModel into a callback that takes a member and an approval flag.
 */
package com.example

import com.example.data.remote.ApiMember
import com.example.ui.auth.SessionViewModel

// Function reference to SessionViewModel.approve.
internal class ApproveMemberReference(
    private val session: SessionViewModel,
) : (ApiMember, Boolean) -> Unit {
    /**
     * Both arguments are passed through unchanged.
     */
    override fun invoke(member: ApiMember, approved: Boolean) = session.approve(member, approved)
}
