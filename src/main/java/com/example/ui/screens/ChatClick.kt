/*
 * Click handler that passes the member's id to the chat callback.
 */
package com.example.ui.screens

import com.example.data.remote.ApiMember

internal class ChatClick(private val onChat: (Long) -> Unit, private val member: ApiMember): () -> Unit {
    override fun invoke() {
        onChat(member.id)
    }
}
