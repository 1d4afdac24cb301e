/*
 * Describes a photo record that Moshi decodes; only id is required, width and height default to
 * zero, and every other field defaults to null.
 */
package com.example.data.remote

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ApiPhoto(
    val id: String,
    val width: Int = 0,
    val height: Int = 0,
    val lat: Double? = null,
    val lng: Double? = null,
    val accuracy: Int? = null,
    val heading: Int? = null,
    val source: String? = null,
    @Json(name = "taken_at") val takenAt: String? = null,
)
