/*
 * Response body whose chat message list defaults to empty.
 */
package com.example.data.remote

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ChatMessagesResponse(
  val messages: List<ApiChatMessage> = emptyList(),
)
