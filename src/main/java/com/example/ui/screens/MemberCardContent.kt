/*
 * Composable card body for one member that shows the name, the requested role via roleLabel, and a
 * row with approve and reject buttons. Approving goes through ApproveClick, which sets consentFor
 * for children instead of calling onApprove. Rejecting writes the member into removing via
 * RejectClick. Both buttons are disabled while busy is true.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.remote.ApiMember

/**
 * consentFor and removing are state held by the caller, and this card only writes into them
 * through its click handlers.
 */
internal class MemberCardContent(private val member: ApiMember, private val busy: Boolean, private val onApprove: (ApiMember, Boolean) -> Unit, private val consentFor: MutableState<ApiMember?>, private val removing: MutableState<ApiMember?>): @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(scope: ColumnScope) {
        // Equal weights split the row between the two buttons, and the member id in each test tag
        // keeps tags unique per card.
        Column(modifier = Modifier.padding(14.dp)) { Text(text = member.name, fontWeight = FontWeight.Bold); Text(text = "Wil meedoen als: ${roleLabel(member.role)}", fontSize = 12.sp); Spacer(modifier = Modifier.height(8.dp)); Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) { Button(onClick = ApproveClick(member, onApprove, consentFor), modifier = Modifier.weight(1F).testTag("approve_${member.id}"), enabled = !busy) { Text("Goedkeuren") }; OutlinedButton(onClick = RejectClick(member, removing), modifier = Modifier.weight(1F).testTag("reject_${member.id}"), enabled = !busy) { Text("Afwijzen") } } }
    }
}
