package com.example.data.remote

import com.squareup.moshi.Json

/**
 * The signed-in account, as auth, /me and PATCH /me return it. No generated adapter:
 * KotlinJsonAdapterFactory (ApiClient) reads it by these names.
 */
data class ApiUser(
    val id: Long,
    val name: String,
    val email: String? = null,
    @Json(name = "avatar_color") val avatarColor: String? = null,
    @Json(name = "avatar_emoji") val avatarEmoji: String? = null,
    val phone: String? = null,
    // false for an account made with Google sign-in only.
    @Json(name = "has_password") val hasPassword: Boolean,
)
