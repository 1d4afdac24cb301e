/*
 * Holds a user's reported position; user_id and updated_at map from snake_case keys, and accuracy
 * and battery default to null.
 */
package com.example.data.remote

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ApiLocation(
    @Json(name = "user_id") val userId: Long,
    val name: String,
    val lat: Double,
    val lng: Double,
    val accuracy: Double? = null,
    val battery: Int? = null,
    @Json(name = "updated_at") val updatedAt: String
)
