/*
 * Pairs a non-null token string with a non-null ApiUser, with a Moshi-generated adapter.
 */
package com.example.data.remote

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AuthResponse(
    val token: String,
    val user: ApiUser
)
