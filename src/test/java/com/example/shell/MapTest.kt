/*
 * Starts the app signed in as one account, in a family with a second member whose position is on
 * the server before launch, and checks the map tab against that server. beforeStart runs before
 * launch: it names the member's place for the geocoder, stores the token and gives the phone a
 * fix, except in the test of an unknown own position. Tests move the Compose clock on by 31 s to
 * reach the app's next refresh, then poll with waitUntil, because server state and the osmdroid
 * map view are not watched by Compose. The own shared position is read back through the other
 * member's familyLocations.
 */
package com.example.shell

import android.content.Context
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import com.example.data.remote.LocationBody
import com.example.data.remote.SharingBody
import com.example.ui.placeKey
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TestName
import org.robolectric.Shadows.shadowOf

/** The map tab and live location, from the app's start against the stand-in server. */
class MapTest : ShellAppTest() {
    lateinit var me: Account
    lateinit var bob: Account

    @get:Rule(order = -3)
    val test = TestName()

    override fun beforeStart(context: Context) {
        // App log output goes to standard out, so it appears beside the test's output.
        org.robolectric.shadows.ShadowLog.stream = System.out
        me = account("Ada")
        bob = account("Bob")
        family(me, bob)
        runBlocking { bob.api.putLocation(LocationBody(52.3702, 4.8952, 8.0, 80)) }
        // Keyed by placeKey, so ShadowPlaces turns the member's position into the locality that
        // the last-seen text shows.
        ShadowPlaces.names[placeKey(52.3702, 4.8952)] = "Amsterdam"
        signedIn(context, me)
        // The phone knows where it is at the start, except where a test says when.
        if (test.methodName != "selectCentreZoomAndDirections") fix(52.0907, 5.1214)
    }

    @Test
    fun ownFixAndTheFamilyShowOnTheMapAndTheOwnFixIsSent() {
        waitUntil { shows(hasTestTag("map_sos_button")) }
        waitUntil { markerAt("Ada", 52.0907, 5.1214) != null }
        waitUntil { markerAt("Bob", 52.3702, 4.8952) != null }
        // Exact equality works because the fix's doubles reach the server unchanged.
        waitUntil { sharedBy(me)?.let { it.lat == 52.0907 && it.lng == 5.1214 } == true }
        rule.onNodeWithTag("map_chip_member_${bob.id}").performClick()
        // The member's position was stored just before launch, so its age reads "zojuist",
        // followed by the geocoded place.
        waitUntil { shows("Laatst gezien zojuist · Amsterdam") }
    }

    @Test
    fun sharingOffTellsTheServerSendsNothingAndOnAgainSendsAtOnce() {
        waitUntil { shows(hasTestTag("map_sharing")) }
        waitUntil { sharedBy(me)?.lat == 52.0907 }
        rule.onNodeWithTag("map_sharing").performClick()
        // With sharing off the server holds no position for the account, so sharedBy turns null.
        waitUntil { sharedBy(me) == null && isOff("map_sharing") }
        fix(51.9225, 4.4792)
        // A new fix plus a full refresh period while sharing is off must send nothing.
        rule.mainClock.advanceTimeBy(31_000)
        rule.waitForIdle()
        // The server shows what it holds once sharing is on there: still the position before.
        runBlocking { me.api.putSharing(SharingBody(true)) }
        // Once sharing is back on at the server, the old position shows, which proves the later
        // fix was never sent.
        assertEquals(52.0907, sharedBy(me)?.lat)
        // Sharing on in the app needs a fresh fix before a position goes out.
        rule.onNodeWithTag("map_sharing").performClick()
        fix(51.9225, 4.4792)
        waitUntil { sharedBy(me)?.lat == 51.9225 }
        // Switched off elsewhere: the server refuses the next position and the map shows sharing off.
        runBlocking { me.api.putSharing(SharingBody(false)) }
        rule.mainClock.advanceTimeBy(31_000)
        // After the server turns sharing off, the app learns it only from its next send, which the
        // clock advance brings on.
        waitUntil { isOff("map_sharing") }
    }

    @Test
    fun selectCentreZoomAndDirections() {
        waitUntil { shows(hasTestTag("map_my_location")) }
        rule.onNodeWithTag("map_my_location").performClick()
        // No fix was given yet, so the my-location button can only report that the position is
        // unknown.
        waitUntil { shows("Je eigen locatie is onbekend") }
        fix(52.0907, 5.1214)
        // The fix reaches the map at the next refresh, which this advance brings on.
        rule.mainClock.advanceTimeBy(31_000)
        waitUntil { markerAt("Ada", 52.0907, 5.1214) != null && markerAt("Bob", 52.3702, 4.8952) != null }
        rule.onNodeWithTag("map_chip_member_${bob.id}").performClick()
        waitUntil { centredOn(52.3702, 4.8952) }
        rule.onNodeWithTag("map_member_card").assertExists()
        rule.onNodeWithTag("map_my_location").performClick()
        waitUntil { centredOn(52.0907, 5.1214) }
        val zoom = mapView()!!.zoomLevelDouble
        rule.onNodeWithTag("map_zoom_in").performClick()
        waitUntil { mapView()!!.zoomLevelDouble > zoom }
        rule.onNodeWithTag("map_zoom_out").performClick()
        // Zooming in and then out must land on exactly the starting level, not just near it.
        waitUntil { mapView()!!.zoomLevelDouble == zoom }
        rule.onNodeWithTag("map_chip_member_${bob.id}").performClick()
        // The started activity's data is a directions URL with the member's coordinates as its
        // destination.
        rule.onNodeWithTag("map_directions").performClick()
        assertEquals(
            "https://www.google.com/maps/dir/?api=1&destination=52.3702,4.8952",
            shadowOf(rule.activity).nextStartedActivity.dataString,
        )
    }

    @Test
    fun thePeriodicRefreshPicksUpANewPosition() {
        waitUntil { shows(hasTestTag("map_sos_button")) }
        waitUntil { markerAt("Bob", 52.3702, 4.8952) != null }
        runBlocking { bob.api.putLocation(LocationBody(52.0116, 4.3571, 8.0, 70)) }
        // The server's new position appears only after the next periodic refresh.
        rule.mainClock.advanceTimeBy(31_000)
        waitUntil { markerAt("Bob", 52.0116, 4.3571) != null }
    }

    /**
     * null when the server holds no position for that account.
     */
    private fun sharedBy(account: Account) =
        runBlocking { bob.api.familyLocations() }.locations.singleOrNull { it.userId == account.id }

    /**
     * The failed assertion becomes false, so isOff can be polled inside waitUntil.
     */
    private fun isOff(tag: String) = runCatching { rule.onNodeWithTag(tag).assertIsOff() }.isSuccess

    /**
     * 1e-4 degrees allows for the map's own rounding of its centre.
     */
    private fun centredOn(lat: Double, lng: Double) = mapView()!!.mapCenter.let {
        Math.abs(it.latitude - lat) < 1e-4 && Math.abs(it.longitude - lng) < 1e-4
    }
}
