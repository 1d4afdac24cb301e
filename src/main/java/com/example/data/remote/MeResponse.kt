/*
 * Pairs a required ApiUser with an ApiFamily that may be null.
 */
package com.example.data.remote

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MeResponse(
    val user: ApiUser,
    val family: ApiFamily?,
)
