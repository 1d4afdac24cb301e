/*
 * Holds a member's id, name, role and status, plus avatar color, avatar emoji and phone, which
 * default to null.
 */
package com.example.data.remote

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ApiMember(
    val id: Long,
    val name: String,
    val role: String,
    val status: String,
    @Json(name = "avatar_color") val avatarColor: String? = null,
    @Json(name = "avatar_emoji") val avatarEmoji: String? = null,
    val phone: String? = null
)
