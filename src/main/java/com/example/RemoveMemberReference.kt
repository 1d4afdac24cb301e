/*
 * Adapts a SessionViewModel into a callback that takes a member id and passes it to removeMember.
 */
package com.example

import com.example.ui.auth.SessionViewModel

internal class RemoveMemberReference(
    private val session: SessionViewModel,
) : (Long) -> Unit {
    override fun invoke(memberId: Long) = session.removeMember(memberId)
}
