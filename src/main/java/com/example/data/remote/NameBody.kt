package com.example.data.remote

import com.squareup.moshi.JsonClass

/** POST /family — read and written by NameBodyJsonAdapter. */
@JsonClass(generateAdapter = true)
data class NameBody(val name: String)
