package com.example.data.remote

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/** POST /family/members/{id}/approve — read and written by ApproveBodyJsonAdapter. */
@JsonClass(generateAdapter = true)
data class ApproveBody(@Json(name = "guardian_consent") val guardianConsent: Boolean)
