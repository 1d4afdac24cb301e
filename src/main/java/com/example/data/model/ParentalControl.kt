/*
 * Immutable per-child control settings, keyed by childId, with protective defaults.
 */
package com.example.data.model

/**
 * Unset fields give a locked location, alerts on, a 21:00 curfew, 45 km/h and 120 minutes.
 */
data class ParentalControl(
    val childId: String,
    val isLocationLocked: Boolean = true,
    val curfewTime: String = "21:00",      // HH:mm
    val speedLimitKmh: Int = 45,
    val lowBatteryAlert: Boolean = true,
    val geofenceAlertsEnabled: Boolean = true,
    val screenTimeLimitMinutes: Int = 120
)
