/*
 * Renders one family member per list index inside a full-width card, for use as a lazy-list item.
 * Each class looks up the member by index and hands its own data to a separate card body. The
 * first class passes the approve callback and the consent and removal states to MemberCardContent.
 * The second passes chat, head-status and last-seen data to FamilyMemberCardBody.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

import com.example.data.remote.ApiMember

class FamilyItemContent(
    private val items: List<ApiMember>,
    private val busy: Boolean,
    private val onApprove: (ApiMember, Boolean) -> Unit,
    private val consentFor: MutableState<ApiMember?>,
    private val removing: MutableState<ApiMember?>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // index must lie within items, or this lookup throws.
        val member = items[index]
        Card(modifier = Modifier.fillMaxWidth()) {
            // The body is built and then invoked with the card's ColumnScope (this) as its
            // argument, so it lays out inside the card's column.
            MemberCardContent(member, busy, onApprove, consentFor, removing)(this)
        }
    }
}

class FamilyActiveItemContent(
    private val items: List<ApiMember>,
    private val selfId: Long,
    private val onChat: (Long) -> Unit,
    private val isHead: Boolean,
    private val busy: Boolean,
    private val lastSeen: Map<Long, String>,
    private val removing: MutableState<ApiMember?>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val member = items[index]
        Card(modifier = Modifier.fillMaxWidth()) {
            // with makes the card's ColumnScope the receiver, which FamilyMemberCardBody's
            // ColumnScope.invoke extension requires; a remove tap writes into the shared removing
            // state.
            with(FamilyMemberCardBody(member, selfId, onChat, isHead, busy, lastSeen, removing)) { invoke() }
        }
    }
}
