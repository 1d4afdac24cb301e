/*
 * Posts the cleaned text and an optional recipient, null for the group, as a ChatBody.
 */
package com.example.ui

import com.example.data.remote.ChatBody
import com.example.data.remote.ChatMessageResponse

suspend fun sendChatRequest(model: MainViewModel, clean: String, to: Long?): ChatMessageResponse = model.api.sendChat(ChatBody(clean, to))
