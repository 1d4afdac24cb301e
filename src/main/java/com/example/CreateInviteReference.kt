/*
 * Adapts a SessionViewModel into a single-string callback that passes the label to createInvite
 * unchanged.
 */
package com.example

import com.example.ui.auth.SessionViewModel

// Function reference to SessionViewModel.createInvite.
internal class CreateInviteReference(
    private val session: SessionViewModel,
) : (String) -> Unit {
    override fun invoke(label: String) = session.createInvite(label)
}
