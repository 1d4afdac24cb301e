/*
 * Holds a nullable error string that the constructor requires, with no default.
 */
package com.example.data.remote

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ErrorResponse(val error: String?)
