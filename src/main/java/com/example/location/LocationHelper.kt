/*
 * Gets the device location on demand. It first asks the fused provider for a high-accuracy fix and
 * waits at most 15 seconds. After a timeout or no fix, it uses the newest cached fix under ten
 * minutes old from the fused, GPS or network sources. Any exception makes the result null.
 */
package com.example.location

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationManager
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import com.google.android.gms.tasks.CancellationTokenSource
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.tasks.await

// Upper bound for waiting on a fresh fix.
private const val FIX_TIMEOUT_MILLIS = 15_000L

/**
 * Ten minutes, so 600,000 ms.
 */
private const val MAX_LAST_KNOWN_AGE_MILLIS = 10 * 60_000L

class LocationHelper(private val context: Context) {

    private val fusedLocationClient: FusedLocationProviderClient =
        LocationServices.getFusedLocationProviderClient(context)

    /**
     * No permission check is made here, so a missing permission surfaces as an exception that the
     * catch below turns into null.
     */
    @SuppressLint("MissingPermission")
    suspend fun getCurrentLocation(): Location? = try {
        val cancellation = CancellationTokenSource()
        // This yields null on timeout and also when the provider completes without a fix.
        val fresh = withTimeoutOrNull(FIX_TIMEOUT_MILLIS) {
            fusedLocationClient.getCurrentLocation(
                Priority.PRIORITY_HIGH_ACCURACY,
                cancellation.token,
            ).await()
        }
        if (fresh == null) {
            // Timed out. Explicitly cancel so a late fix can't land after we've
            // already moved on.
            cancellation.cancel()
        }
        fresh ?: lastKnownLocation()
    } catch (_: Exception) {
        // Any failure (e.g. revoked permission) yields null instead of propagating.
        null
    }

    @SuppressLint("MissingPermission")
    private suspend fun lastKnownLocation(): Location? {
        val locationManager = context.getSystemService(LocationManager::class.java)
        // Each platform provider is read inside runCatching, so one failing provider does not drop
        // the other candidates. Given fixes 9 and 11 minutes old, only the 9-minute one passes the
        // age filter.
        val candidates = (
            listOfNotNull(fusedLocationClient.lastLocation.await()) +
                listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
                    .mapNotNull { provider ->
                        runCatching { locationManager?.getLastKnownLocation(provider) }.getOrNull()
                    }
            ).filter { System.currentTimeMillis() - it.time < MAX_LAST_KNOWN_AGE_MILLIS }

        // Prefer the most recent fix.
        return candidates.maxByOrNull { it.time }
    }
}
