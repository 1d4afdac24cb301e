package com.example.shell

import android.app.Application
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasText
import androidx.test.core.app.ApplicationProvider
import com.example.AppTest
import com.example.data.remote.ApiClient
import com.example.data.remote.LoginBody
import com.example.data.remote.TokenStore
import kotlinx.coroutines.runBlocking
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Marker
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The app started by a user who signed in before (the token is in the phone's store), with the
 * location permission granted and the phone's geocoder answering from [ShadowPlaces].
 */
@Config(shadows = [ShadowPlaces::class])
abstract class ShellAppTest : AppTest() {

    /**
     * Saves [account]'s token as the app's login does, so that the app starts signed in.
     */
    fun signedIn(context: Context, account: Account) {
        val token = runBlocking {
            ApiClient.create(server.baseUrl, { null }).login(LoginBody(account.email, account.password)).token
        }
        TokenStore(context).save(token)
        shadowOf(context as Application).grantPermissions(
            android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION,
        )
    }

    /** A satellite fix on the phone, as its location service reports one. */
    fun fix(lat: Double, lng: Double) {
        val manager = ApplicationProvider.getApplicationContext<Context>().getSystemService(LocationManager::class.java)
        shadowOf(manager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = lat
            longitude = lng
            accuracy = 5f
            time = System.currentTimeMillis()
            elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        })
    }

    fun mapView(): MapView? {
        fun find(view: View): MapView? = view as? MapView
            ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it)) } }
        return find(rule.activity.window.decorView)
    }

    /** The map's marker titled [name], when it is at [lat], [lng]. */
    fun markerAt(name: String, lat: Double, lng: Double): Marker? = mapView()?.overlays?.filterIsInstance<Marker>()
        ?.firstOrNull { it.title == name && Math.abs(it.position.latitude - lat) < 1e-6 && Math.abs(it.position.longitude - lng) < 1e-6 }

    /**
     * Waits for [condition], which may be one Compose does not watch (the server, the map view),
     * letting the main thread's queued work run between the checks.
     */
    fun waitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "Condition still not satisfied after 10 s" }
            rule.waitForIdle()
            Thread.sleep(20)
        }
    }

    fun shows(matcher: SemanticsMatcher) = rule.onAllNodes(matcher, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()

    fun shows(text: String) = shows(hasText(text, substring = true))
}
