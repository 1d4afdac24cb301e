package com.example.data.remote

import com.squareup.moshi.JsonClass

/** GET /sos/active */
@JsonClass(generateAdapter = true)
data class SosListResponse(val alerts: List<ApiSos> = emptyList())
