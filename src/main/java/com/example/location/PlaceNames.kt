package com.example.location

import android.app.Application
import android.location.Address
import android.location.Geocoder
import android.os.Build
import java.io.IOException
import java.util.Locale
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/** Plaatsnamen bij coördinaten en coördinaten bij een plaatsnaam, via de Geocoder van het toestel. */
class PlaceNames(application: Application) {

    private val geocoder = Geocoder(application, Locale.getDefault())

    /** De plaatsnaam (of het adres) bij een positie; null als het toestel er geen kent. */
    suspend fun lookup(lat: Double, lng: Double): String? = withContext(Dispatchers.IO) {
        val address = try {
            @Suppress("DEPRECATION")
            geocoder.getFromLocation(lat, lng, 1)?.firstOrNull()
        } catch (_: IOException) {
            // Geen netwerk of geen geocoder-dienst.
            null
        }
        address?.let { it.locality ?: it.subAdminArea ?: it.getAddressLine(0) }
    }

    /** Het eerste adres dat bij een plaatsnaam of adrestekst hoort; null als er geen is. */
    suspend fun find(place: String): Address? = if (Build.VERSION.SDK_INT >= 33) {
        suspendCancellableCoroutine { cont ->
            geocoder.getFromLocationName(place, 1, object : Geocoder.GeocodeListener {
                override fun onGeocode(addresses: MutableList<Address>) = cont.resume(addresses.firstOrNull())
                override fun onError(errorMessage: String?) = cont.resume(null)
            })
        }
    } else {
        withContext(Dispatchers.IO) {
            try {
                @Suppress("DEPRECATION")
                geocoder.getFromLocationName(place, 1)?.firstOrNull()
            } catch (_: IOException) {
                null
            }
        }
    }
}
