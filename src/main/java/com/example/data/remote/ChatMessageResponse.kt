/*
 * Wraps a single ApiChatMessage under the JSON key message.
 */
package com.example.data.remote

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ChatMessageResponse(val message: ApiChatMessage)
