/*
 * Lays out one member's card row: a coloured avatar badge, then a text column with name, role and
 * last-seen status, then optional chat and remove buttons. What appears depends on whether the
 * member is the viewer (selfId) and whether the viewer is head (isHead). The remove button deletes
 * nothing itself; it stores the member in the caller-owned removing state, and the caller acts on
 * that value.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Email
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.data.remote.ApiMember
import com.example.ui.avatarColorFor
import com.example.ui.avatarLabel

private val CARD_BODY_PADDING = 14.dp
private val CARD_BODY_LEFT_OFFSET = 12.dp
/**
 * A plain number rather than dp, because that is what AvatarCircle receives here.
 */
private val AVATAR_BADGE_SIZE = 40

internal class FamilyMemberCardBody(
    private val member: ApiMember,
    private val selfId: Long,
    private val onChat: (Long) -> Unit,
    private val isHead: Boolean,
    private val busy: Boolean,
    private val lastSeen: Map<Long, String>,
    private val removing: MutableState<ApiMember?>
) {
    /**
     * Callers need a ColumnScope receiver, for example through with(...), to call this.
     */
    @Composable
    operator fun ColumnScope.invoke() {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(CARD_BODY_PADDING),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            AvatarCircle(
                avatarColorFor(member.id, member.avatarColor),
                avatarLabel(member.name, member.avatarEmoji),
                AVATAR_BADGE_SIZE
            )
            Spacer(Modifier.width(CARD_BODY_LEFT_OFFSET))
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Example: with selfId 5, member 5 shows its name followed by " (jij)", while
                // member 7 shows its bare name.
                Text(
                    text = if (member.id == selfId) member.name + " (jij)" else member.name,
                    fontWeight = FontWeight.Bold
                )
                Text(text = roleLabel(member.role), fontSize = 12.sp)
                // A member with no entry in lastSeen shows fixed fallback text; the tag holds the
                // member id so tests can find each row.
                Text(
                    text = lastSeen[member.id] ?: "Deelt nu geen locatie",
                    modifier = Modifier.testTag("last_seen_${member.id}"),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 11.sp
                )
            }
            // The viewer's own card has no chat button.
            if (member.id != selfId) {
                IconButton(
                    onClick = remember(onChat, member) { { onChat(member.id) } },
                    modifier = Modifier.testTag("chat_with_${member.id}")
                ) {
                    Icon(Icons.Filled.Email, contentDescription = "Chat met ${member.name}")
                }
            }
            // Only the family head may remove other members
            if (isHead && member.id != selfId) {
                // The button is disabled while busy; a tap only records the member in removing.
                TextButton(
                    onClick = remember(member) { { removing.value = member } },
                    modifier = Modifier.testTag("remove_${member.id}"),
                    enabled = !busy
                ) {
                    Text("Verwijderen")
                }
            }
        }
    }
}
