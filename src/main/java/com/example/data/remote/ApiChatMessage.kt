/*
 * Describes one chat message as the API sends it in JSON, mapping its snake_case keys to
 * properties; id and text are the only non-null fields, and photo stays null for a text-only
 * message.
 */
package com.example.data.remote

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ApiChatMessage(
    val id: Long,
    @Json(name = "user_id") val userId: Long?,
    @Json(name = "recipient_id") val recipientId: Long? = null,
    @Json(name = "sender_name") val senderName: String?,
    @Json(name = "avatar_color") val avatarColor: String? = null,
    @Json(name = "avatar_emoji") val avatarEmoji: String? = null,
    val text: String,
    @Json(name = "created_at") val createdAt: String? = null,
    // null = gewoon tekst-bericht.
    val photo: ApiPhoto? = null,
)
