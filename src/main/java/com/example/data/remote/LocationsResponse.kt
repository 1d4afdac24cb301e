/*
 * Holds a list of ApiLocation values, empty when none is given.
 */
package com.example.data.remote

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LocationsResponse(
    val locations: List<ApiLocation> = emptyList(),
)
