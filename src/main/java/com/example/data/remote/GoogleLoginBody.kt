/*
 * Request body carrying an "id_token" string and an optional privacy flag defaulting to null.
 */
package com.example.data.remote

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class GoogleLoginBody(
    @Json(name = "id_token") val idToken: String,
    @Json(name = "privacy_accepted") val privacyAccepted: Boolean? = null,
)
