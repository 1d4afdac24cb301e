/*
 * STAND-IN for FusedLocationProviderClient of Google Play services' location library
 * (com.google.android.gms:play-services-location), a device service that is not on this host.
 * Only the members the app calls, answered from the platform's android.location.LocationManager;
 * the Task types are those of the real play-services-tasks library.
 */
package com.google.android.gms.location

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.CancellationSignal
import androidx.core.content.ContextCompat
import androidx.core.location.LocationManagerCompat
import com.google.android.gms.tasks.CancellationToken
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks

class FusedLocationProviderClient internal constructor(private val context: Context) {

    private val manager: LocationManager? = context.getSystemService(LocationManager::class.java)

    /** The newest fix any enabled provider holds; null when there is none. */
    val lastLocation: Task<Location?>
        @SuppressLint("MissingPermission")
        get() = Tasks.forResult(
            manager?.getProviders(true).orEmpty()
                .mapNotNull { manager?.getLastKnownLocation(it) }
                .maxByOrNull { it.time },
        )

    /**
     * One current fix: one of the last few seconds, or the next one that arrives; null when no
     * provider is enabled or none arrives in time (the platform waits 30 s).
     */
    @SuppressLint("MissingPermission")
    fun getCurrentLocation(priority: Int, cancellationToken: CancellationToken?): Task<Location?> {
        val result = TaskCompletionSource<Location?>()
        val manager = manager ?: return Tasks.forResult(null)
        // The only priority the app asks for is high accuracy: satellite fixes first.
        val provider = listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
            .firstOrNull { manager.isProviderEnabled(it) } ?: return Tasks.forResult(null)
        val signal = CancellationSignal()
        cancellationToken?.onCanceledRequested { signal.cancel() }
        LocationManagerCompat.getCurrentLocation(
            manager, provider, signal, ContextCompat.getMainExecutor(context),
        ) { result.trySetResult(it) }
        return result.task
    }
}
