/*
 * STAND-IN for LocationServices of Google Play services' location library
 * (com.google.android.gms:play-services-location), a device service that is not on this host:
 * hands out the stand-in FusedLocationProviderClient, which answers from LocationManager.
 */
package com.google.android.gms.location

import android.content.Context

object LocationServices {
    @JvmStatic
    fun getFusedLocationProviderClient(context: Context): FusedLocationProviderClient =
        FusedLocationProviderClient(context.applicationContext)
}
