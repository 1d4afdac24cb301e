package com.example.screens

import android.content.Context
import android.content.Intent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.printToString
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.example.MainActivity
import com.example.data.local.AppDatabase
import com.example.data.remote.ApproveBody
import com.example.data.remote.CodeBody
import com.example.data.remote.InviteBody
import com.example.data.remote.ProfileBody
import com.example.data.remote.SosBody
import com.example.shell.ShadowPlaces
import com.example.ui.placeKey
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.osmdroid.views.overlay.Polygon
import org.robolectric.Shadows.shadowOf

/**
 * SOS and the safety tab (issue 8), from the app's start against the stand-in server: Ada, a
 * parent, is signed in; Hanna heads the family and Kim is a child in it.
 */
class SafetyTabTest : TabTest() {
    lateinit var head: Account
    lateinit var me: Account
    lateinit var kim: Account

    override fun beforeStart(context: Context) {
        head = account("Hanna")
        me = account("Ada")
        kim = account("Kim")
        family(head, me)
        runBlocking {
            kim.api.join(CodeBody(head.api.createInvite(InviteBody("CHILD")).code))
            head.api.approve(kim.id, ApproveBody(true))
        }
        signedIn(context, me)
    }

    private fun openSafety() = click("nav_tab_safety")

    private fun zones() = runBlocking {
        AppDatabase.getInstance(ApplicationProvider.getApplicationContext()).safeZoneDao().getAllSafeZones().first()
    }

    private fun activeAlerts() = runBlocking { head.api.activeSos() }.alerts

    /**
     * Opens the SOS dialog from the safety tab and lets its countdown run out, with the phone at
     * [lat], [lng]; returns once the alert went out with that fresh fix and the app has read it back.
     */
    private fun raiseSos(lat: Double, lng: Double) {
        fix(lat, lng)
        clickIn("safety_screen", "safety_sos_button")
        waitFor("NOODOPROEP START IN")
        rule.mainClock.advanceTimeBy(3_500)
        waitFor("SOS VERSTUURD")
        waitUntil { activeAlerts().any { it.userId == me.id && it.lat == lat && it.lng == lng } }
        waitFor("Jouw SOS staat open")
    }

    @Test
    fun anSosCountsDownAndGoesOutWithAFreshFixOrIsCancelledOrRetried() {
        fix(52.0907, 5.1214)
        openSafety()
        clickIn("safety_screen", "safety_sos_button")
        waitFor("NOODOPROEP START IN")
        click("cancel_countdown_button")
        pass(5)
        assertEquals(emptyList<Any>(), activeAlerts())

        raiseSos(52.3702, 4.8952)
        waitFor("Je familie ziet je melding en je positie")
        val alert = activeAlerts().single()
        assertEquals(listOf(me.id, 52.3702, 4.8952), listOf(alert.userId, alert.lat, alert.lng))
        click("safe_cancel_button")
        waitUntil { activeAlerts().isEmpty() }

        // Out of the family the server refuses; back in, "Opnieuw proberen" sends it.
        runBlocking { head.api.removeMember(me.id) }
        clickIn("safety_screen", "safety_sos_button")
        rule.mainClock.advanceTimeBy(3_500)
        waitFor("SOS NIET VERSTUURD")
        waitFor("Je zit nog niet in een familie.")
        runBlocking {
            me.api.join(CodeBody(head.api.createInvite(InviteBody("PARENT")).code))
            head.api.approve(me.id, ApproveBody(true))
        }
        click("sos_retry_button")
        waitFor("SOS VERSTUURD")
        assertEquals(me.id, activeAlerts().single().userId)
    }

    @Test
    fun anotherMembersAlarmPopsUpAtTheNextRefreshAndShowsOnTheMap() {
        waitFor(hasTestTag("map_sos_button"))
        runBlocking { kim.api.sendSos(SosBody(52.0116, 4.3571)) }
        pass(10)
        waitFor(hasTestTag("incoming_sos_dialog"))
        waitFor("SOS van Kim")
        click("incoming_sos_show")
        rule.onNodeWithTag("nav_tab_map").assertIsSelected()
        waitUntil { mapView()!!.mapCenter.let { Math.abs(it.latitude - 52.0116) < 1e-4 && Math.abs(it.longitude - 4.3571) < 1e-4 } }

        // A new alert without a position: the map says so instead.
        runBlocking {
            head.api.resolveSos(activeAlerts().single().id)
            kim.api.sendSos(SosBody(null, null))
        }
        pass(10)
        waitFor(hasTestTag("incoming_sos_show"))
        click("incoming_sos_show")
        waitFor("De positie van Kim is onbekend. Bel Kim of 112.")
    }

    @Test
    fun aParentClosesAnotherAlertAndTheReporterSaysSheIsSafe() {
        runBlocking { kim.api.sendSos(SosBody(52.0116, 4.3571)) }
        waitFor(hasTestTag("incoming_sos_dialog"))
        rule.onNode(hasText("Sluiten") and hasAnyAncestor(hasTestTag("incoming_sos_dialog"))).performClick()
        openSafety()
        val kims = activeAlerts().single().id
        click("resolve_sos_$kims")
        waitUntil { activeAlerts().isEmpty() }
        waitUntilGone("SOS van Kim")

        raiseSos(52.3702, 4.8952)
        click("safe_cancel_button")
        waitUntil { activeAlerts().isEmpty() }
        // The SOS button is free again: a new alert counts down anew.
        clickIn("safety_screen", "safety_sos_button")
        try { waitFor("NOODOPROEP START IN") } catch (e: Throwable) {
            val roots = rule.onAllNodes(androidx.compose.ui.test.isRoot(), useUnmergedTree = true)
            for (i in roots.fetchSemanticsNodes().indices) println("ROOT $i " + roots[i].printToString())
            println("ALERTS " + activeAlerts())
            throw e
        }
    }

    @Test
    fun callTheHeadDialsHerNumberAndIsOffWithoutOne() {
        openSafety()
        raiseSos(52.3702, 4.8952)
        rule.onNodeWithTag("call_head_button").assertIsNotEnabled()
        waitFor("Familiehoofd heeft nog geen telefoonnummer")
        click("safe_cancel_button")
        runBlocking { head.api.updateProfile(ProfileBody("Hanna", "", "", "0612345678")) }
        pass(30)
        raiseSos(52.0116, 4.3571)
        waitFor("Bel Hanna (familiehoofd)")
        click("call_head_button")
        val dial = shadowOf(rule.activity).nextStartedActivity
        assertEquals(listOf(Intent.ACTION_DIAL, "tel:0612345678"), listOf(dial.action, dial.data.toString()))
    }

    @Test
    fun aSafeZoneIsAddedListedDrawnKeptAfterARestartAndDeleted() {
        ShadowPlaces.names[placeKey(52.091, 5.121)] = "Utrecht"
        openSafety()
        clickIn("safety_screen", "add_zone_button")
        waitFor(hasTestTag("add_zone_name_field"))
        rule.onNodeWithTag("add_zone_name_field").performTextInput("School")
        rule.onNode(hasSetTextAction() and hasText("Plaats", substring = true)).performTextInput("Utrecht")
        rule.onNode(SemanticsMatcher.keyIsDefined(SemanticsProperties.ProgressBarRangeInfo))
            .performSemanticsAction(SemanticsActions.SetProgress) { it(500f) }
        click("zone_icon_school")
        click("confirm_add_zone_button")
        waitFor("Utrecht · 500 m")
        val zone = zones().single()
        assertEquals(listOf("School", 52.091, 5.121, 500f, "school"),
            listOf(zone.name, zone.latitude, zone.longitude, zone.radiusMeters, zone.iconType))
        click("nav_tab_map")
        waitUntil { mapView()?.overlays?.any { it is Polygon && it.title == "School" } == true }

        // A new start of the app (activity, view models, database) still has it.
        rule.activityRule.scenario.close()
        AppDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
        ActivityScenario.launch(MainActivity::class.java).use {
            click("nav_tab_safety")
            waitFor("Utrecht · 500 m")
            clickIn("safety_screen", "delete_zone_${zone.id}")
            waitUntilGone("Utrecht · 500 m")
        }
        assertTrue(zones().isEmpty())
    }
}
