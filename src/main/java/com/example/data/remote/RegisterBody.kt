/*
 * Carries registration fields; privacyAccepted is sent as privacy_accepted, and every field is
 * required and non-null.
 */
package com.example.data.remote

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
public data class RegisterBody(
    public val email: String,
    public val name: String,
    public val password: String,
    @Json(name = "privacy_accepted")
    public val privacyAccepted: Boolean,
)
