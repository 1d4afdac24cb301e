package com.example.ui

import com.example.data.remote.ApiLocation

/** Last-seen copy for each member, keyed by user id. */
suspend fun memberLastSeen(
    loc: List<ApiLocation>,
    places: Map<String, String>
): Map<Long, String> {
    val now = System.currentTimeMillis()
    // All labels share one instant; a repeated userId keeps its last location.
    return loc.associate { l -> l.userId to lastSeenLabel(l, places[placeKey(l.lat, l.lng)], now) }
}
