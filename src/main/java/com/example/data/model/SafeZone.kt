/*
 * Immutable circular zone: a named centre point plus a radius in meters, 250 by default.
 */
package com.example.data.model

data class SafeZone(
    val id: String,
    val name: String,
    val address: String,       // Address text
    val latitude: Double,
    val longitude: Double,
    val radiusMeters: Float = 250f,
    val iconType: String = "home"
)
