/*
 * Immutable SOS record; timestamp defaults to epoch milliseconds at construction and isActive to
 * true.
 */
package com.example.data.model

data class SosAlert(
    val id: String,
    val senderId: String,
    val senderName: String,
    val latitude: Double,
    val longitude: Double,
    val address: String,
    val batteryLevel: Int,
    val timestamp: Long = System.currentTimeMillis(),
    val isActive: Boolean = true
)
