package com.example.data.remote

import com.squareup.moshi.Json

/**
 * One SOS alert, as POST /sos and GET /sos/active return it. No generated adapter:
 * KotlinJsonAdapterFactory (ApiClient) reads it by these names. lat/lng are null when the
 * sender's position was unknown.
 */
data class ApiSos(
    val id: Long,
    @Json(name = "user_id") val userId: Long,
    @Json(name = "sender_name") val senderName: String,
    val lat: Double? = null,
    val lng: Double? = null,
    @Json(name = "created_at") val createdAt: String? = null,
)
