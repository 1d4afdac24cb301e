/*
 * Wraps a SessionViewModel as a no-argument callback that clears its invite.
 */
package com.example

import com.example.ui.auth.SessionViewModel

internal class ClearInviteReference(
    private val session: SessionViewModel,
) : () -> Unit {
    override fun invoke() = session.clearInvite()
}
