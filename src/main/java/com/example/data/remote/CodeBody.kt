package com.example.data.remote

import com.squareup.moshi.JsonClass

/** POST /family/join — read and written by CodeBodyJsonAdapter. */
@JsonClass(generateAdapter = true)
data class CodeBody(val code: String)
