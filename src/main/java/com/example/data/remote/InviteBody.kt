/*
 * Request body holding one required role string under "role".
 */
package com.example.data.remote

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class InviteBody(val role: String)
