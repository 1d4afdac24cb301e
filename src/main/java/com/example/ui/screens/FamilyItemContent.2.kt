package com.example.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

class FamilyItemContent(
    private val items: List<com.example.data.remote.ApiMember>,
    private val selfId: Long,
    private val onChat: (com.example.data.remote.ApiMember) -> Unit,
    private val isHead: Boolean,
    private val busy: Boolean,
    private val lastSeen: Map<Long, Long>,
    private val removing: androidx.compose.runtime.MutableState<Boolean>
) {
    @Composable
    operator fun invoke(scope: androidx.compose.foundation.lazy.LazyItemScope, index: Int) {
        // index must lie within items, or this throws.
        val m = items[index]
        androidx.compose.material3.Card(modifier = Modifier.fillMaxWidth()) {
            // Every card receives the same removing state object, so all rows share one flag.
            FamilyCardContent(m, selfId, onChat, isHead, busy, lastSeen, removing)
        }
    }
}
