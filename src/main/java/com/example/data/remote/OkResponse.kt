/*
 * Holds a single required Boolean named ok, with no default.
 */
package com.example.data.remote

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class OkResponse(
    val ok: Boolean,
)
