/*
 * Sends an SOS carrying the coordinates of a fresh location fix.
 */
package com.example.ui

import android.location.Location
import com.example.data.remote.SosBody

internal suspend fun MainViewModel.sendSosFromLocation(fresh: Location) =
    api.sendSos(SosBody(fresh.latitude, fresh.longitude))
