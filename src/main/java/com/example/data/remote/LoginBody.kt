package com.example.data.remote

import com.squareup.moshi.JsonClass

/** POST /auth/login — read and written by LoginBodyJsonAdapter. */
@JsonClass(generateAdapter = true)
data class LoginBody(val email: String, val password: String)
