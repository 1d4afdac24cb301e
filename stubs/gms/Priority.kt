/*
 * STAND-IN for Priority of Google Play services' location library
 * (com.google.android.gms:play-services-location): the request priority the app passes, with the
 * library's value.
 */
package com.google.android.gms.location

object Priority {
    const val PRIORITY_HIGH_ACCURACY = 100
}
