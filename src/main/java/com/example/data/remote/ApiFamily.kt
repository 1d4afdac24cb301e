/*
 * Holds a family's id, name, role and status for Moshi JSON mapping.
 */
package com.example.data.remote

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ApiFamily(
    val id: Long,
    val name: String,
    val role: String,
    val status: String
)
