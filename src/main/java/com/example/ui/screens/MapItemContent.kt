/*
 * Shows the member at an index of items through FamilyMemberChip, marked selected when its id
 * equals selectedMember's id; a tap hands that member to onMemberSelected.
 */
package com.example.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

class MapItemContent(
    private val items: List<com.example.data.model.Member>,
    private val selectedMember: com.example.data.model.Member?,
    private val onMemberSelected: (com.example.data.model.Member) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items' bounds.
        val member = items[index]
        FamilyMemberChip(
            member = member,
            selected = selectedMember?.id == member.id,
            onClick = { onMemberSelected(member) }
        )
    }
}
