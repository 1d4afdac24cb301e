/*
 * Invite result with code and role strings and a day count from "expires_in_days".
 */
package com.example.data.remote

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class InviteResponse(
    val code: String,
    val role: String,
    @Json(name = "expires_in_days") val expiresInDays: Int,
)
