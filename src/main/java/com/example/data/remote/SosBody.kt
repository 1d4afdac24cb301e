/*
 * Optional coordinates; lat and lng may each be null or absent.
 */
package com.example.data.remote

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
public data class SosBody(
    public val lat: Double?,
    public val lng: Double?,
)
