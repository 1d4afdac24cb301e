/*
 * Request data with a required password plus nullable current_password and id_token; only id_token
 * has a default.
 */
package com.example.data.remote

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ChangePasswordBody(
    @Json(name = "current_password") val currentPassword: String?,
    val password: String,
    @Json(name = "id_token") val idToken: String? = null
)
