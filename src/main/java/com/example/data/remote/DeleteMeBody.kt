/*
 * Holds an optional password and an optional id_token, both null by default.
 */
package com.example.data.remote

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DeleteMeBody(
  val password: String? = null,
  @Json(name = "id_token") val idToken: String? = null,
)
