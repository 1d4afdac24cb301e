/*
 * Holds required text and an optional Long to that defaults to null.
 */
package com.example.data.remote

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ChatBody(val text: String, val to: Long? = null)
