package com.example.data.remote

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/** POST /sos */
@JsonClass(generateAdapter = true)
data class SosResponse(val alert: ApiSos, @Json(name = "push_sent") val pushSent: Boolean = false)
