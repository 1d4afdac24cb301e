package com.example.shell

import android.location.Address
import android.location.Geocoder
import com.example.ui.placeKey
import java.util.Locale
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/** The phone's geocoder service for the tests: the places they put in [names], by placeKey. */
@Implements(Geocoder::class)
class ShadowPlaces {
    @Implementation
    protected fun getFromLocation(lat: Double, lng: Double, max: Int): List<Address> =
        listOfNotNull(names[placeKey(lat, lng)]?.let { name ->
            Address(Locale.ROOT).apply { latitude = lat; longitude = lng; locality = name }
        })

    @Implementation
    protected fun getFromLocationName(name: String, max: Int, listener: Geocoder.GeocodeListener) {
        listener.onGeocode(names.entries.filter { it.value == name }.map { (key, place) ->
            Address(Locale.ROOT).apply {
                // The key is "lat,lng", so splitting at the comma gives back the rounded
                // coordinates.
                latitude = key.substringBefore(',').toDouble()
                longitude = key.substringAfter(',').toDouble()
                locality = place
            }
        }.take(max))
    }

    companion object {
        val names = mutableMapOf<String, String>()
    }
}
