package com.example.ui

import com.example.data.remote.ApiLocation
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Last-seen copy for each member, keyed by user id. */
suspend fun memberLastSeen(
    locations: List<ApiLocation>,
    places: Map<String, String>
): Map<Long, String> {
    val now = System.currentTimeMillis()
    // All labels share one instant; a repeated userId keeps its last location.
    return locations.associate { location ->
        location.userId to lastSeenLabel(location, places[placeKey(location.lat, location.lng)], now)
    }
}

/** "Laatst gezien 5 min geleden · Utrecht": hoe lang geleden de positie binnenkwam, met de plaats. */
fun lastSeenLabel(loc: ApiLocation, place: String?, now: Long): String {
    val at = serverTimeMillis(loc.updatedAt)
    val minutes = at?.let { (now - it) / 60_000 }
    val time = when {
        at == null || minutes == null -> loc.updatedAt
        minutes < 1 -> "zojuist"
        minutes < 60 -> "$minutes min geleden"
        minutes < 24 * 60 -> "${minutes / 60} uur geleden"
        else -> SimpleDateFormat("dd-MM HH:mm", Locale.getDefault()).format(Date(at))
    }
    return "Laatst gezien $time" + (place?.let { " · $it" } ?: "")
}
