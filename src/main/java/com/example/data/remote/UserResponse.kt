package com.example.data.remote

import com.squareup.moshi.JsonClass

/** PATCH /me — the updated user. */
@JsonClass(generateAdapter = true)
data class UserResponse(val user: ApiUser)
