package com.example.safety

import android.content.Context
import android.content.Intent
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import com.example.data.remote.ApproveBody
import com.example.data.remote.CodeBody
import com.example.data.remote.InviteBody
import com.example.data.remote.LocationBody
import com.example.data.remote.ProfileBody
import com.example.data.remote.SosBody
import com.example.screens.TabTest
import java.net.URI
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TestName
import org.robolectric.Shadows.shadowOf

/**
 * SOS from the app's start against the stand-in server. Hanna heads the family, Ada is
 * a parent, Cas and Dirk are children; Ada is signed in, Cas where a test's name says "child".
 */
class SosTest : TabTest() {
    lateinit var head: Account
    lateinit var ada: Account
    lateinit var cas: Account
    lateinit var dirk: Account

    @get:Rule(order = -3)
    val test = TestName()

    override fun beforeStart(context: Context) {
        head = account("Hanna")
        ada = account("Ada")
        cas = account("Cas")
        dirk = account("Dirk")
        family(head, ada)
        runBlocking {
            for (child in listOf(cas, dirk)) {
                child.api.join(CodeBody(head.api.createInvite(InviteBody("CHILD")).code))
                head.api.approve(child.id, ApproveBody(true))
            }
            dirk.api.putLocation(LocationBody(52.3702, 4.8952, 8.0, 80))
        }
        signedIn(context, if ("Child" in test.methodName) cas else ada)
        // The phone knows where it is at the start, except where a test is about not knowing it.
        if ("NoPosition" !in test.methodName) fix(52.0907, 5.1214)
    }

    private fun alerts() = runBlocking { head.api.activeSos() }.alerts

    /** Opens the SOS dialog from the map and lets its countdown run out. */
    private fun raiseSos(until: String = "SOS VERSTUURD") {
        click("map_sos_button")
        waitFor("NOODOPROEP START IN")
        rule.mainClock.advanceTimeBy(3_500)
        waitFor(until)
    }

    private fun clickText(text: String, within: String) =
        rule.onNode(hasText(text) and hasAnyAncestor(hasTestTag(within))).performClick()

    @Test
    fun anSosCountsDownIsCancelledOrGoesOutWithNoPositionThenWithTheFreshFix() {
        click("map_sos_button")
        waitFor("NOODOPROEP START IN")
        rule.mainClock.advanceTimeBy(1_000)
        waitFor(hasText("2"))
        click("cancel_countdown_button")
        rule.mainClock.advanceTimeBy(5_000)
        rule.waitForIdle()
        assertFalse(shows(hasTestTag("sos_emergency_dialog")))
        assertEquals(emptyList<Any>(), alerts())

        raiseSos("Je positie is nog onbekend")
        assertEquals(listOf(ada.id, null, null), alerts().single().let { listOf(it.userId, it.lat, it.lng) })
        fix(51.9225, 4.4792)
        waitFor("Je familie ziet je melding en je positie")
        assertEquals(listOf(51.9225, 4.4792), alerts().single().let { listOf(it.lat, it.lng) })
    }

    @Test
    fun aFailedSosSaysWhyAndRetrySendsTheLastKnownPosition() {
        waitUntil { markerAt("Ada", 52.0907, 5.1214) != null }
        val port = URI(server.baseUrl).port
        server.stop()
        try {
            raiseSos("SOS NIET VERSTUURD")
            waitFor("Geen verbinding met de server")
        } finally {
            server.start(port)
        }
        click("sos_retry_button")
        waitFor("Je familie ziet je melding en je positie")
        assertEquals(listOf(52.0907, 5.1214), alerts().single().let { listOf(it.lat, it.lng) })
    }

    @Test
    fun anotherMembersAlarmShowsAtTheNextRefreshOnTheMapOrAsANoticeAndAParentClosesIt() {
        waitFor(hasTestTag("map_sos_button"))
        runBlocking { dirk.api.sendSos(SosBody(51.4416, 5.4697)) }
        pass(10)
        waitFor("Dirk heeft om hulp gevraagd. Bekijk de positie")
        click("incoming_sos_show")
        waitUntil { mapView()!!.mapCenter.let { Math.abs(it.latitude - 51.4416) < 1e-4 && Math.abs(it.longitude - 5.4697) < 1e-4 } }
        // An alarm once shown does not come back at the next refresh.
        pass(10)
        assertFalse(shows(hasTestTag("incoming_sos_dialog")))
        val dirks = alerts().single().id
        clickText("Afsluiten", "map_sos_$dirks")
        waitUntil { alerts().isEmpty() }

        runBlocking { cas.api.sendSos(SosBody(null, null)) }
        pass(10)
        waitFor("De positie is nog onbekend: bel Cas of 112.")
        click("incoming_sos_show")
        waitFor("De positie van Cas is onbekend. Bel Cas of 112.")
    }

    @Test
    fun theChildReporterWithNoPositionYetSaysSheIsSafeTheHeadClosesHerAlertAndAnotherChildsStaysOutOfHerReach() {
        runBlocking { dirk.api.sendSos(SosBody(52.0, 5.0)) }
        waitFor(hasTestTag("incoming_sos_dialog"))
        clickText("Sluiten", "incoming_sos_dialog")
        raiseSos("Je positie is nog onbekend")
        // She is safe once the alert has gone out again with the fresh fix, not while it goes.
        fix(52.0907, 5.1214)
        waitFor("Je familie ziet je melding en je positie")
        // "Ik ben veilig" closes the alert that the app has fetched (the map's banner shows it).
        waitFor("SOS van Cas")
        click("safe_cancel_button")
        waitUntil { alerts().none { it.userId == cas.id } }
        waitUntilGone("SOS van Cas")

        // Free again: a new SOS counts down anew; closed, the dialog reopens on the sent alert.
        raiseSos()
        clickText("Sluiten", "sos_emergency_dialog")
        click("map_sos_button")
        waitFor("SOS VERSTUURD")
        assertFalse(shows("NOODOPROEP START IN"))
        clickText("Sluiten", "sos_emergency_dialog")

        click("nav_tab_safety")
        val own = alerts().single { it.userId == cas.id }.id
        val dirks = alerts().single { it.userId == dirk.id }.id
        waitFor("Jouw SOS staat open")
        waitFor(hasTestTag("sos_alert_$dirks"))
        waitFor(hasTestTag("resolve_sos_$own"))
        assertFalse(shows(hasTestTag("resolve_sos_$dirks")))
        runBlocking { head.api.resolveSos(own) }
        pass(10)
        waitUntilGone("Jouw SOS staat open")
        clickIn("safety_screen", "safety_sos_button")
        waitFor("NOODOPROEP START IN")
    }

    @Test
    fun callTheHeadDialsHerNumberAndIsDisabledWithoutOne() {
        raiseSos()
        rule.onNodeWithTag("call_head_button").assertIsNotEnabled()
        waitFor("Familiehoofd heeft nog geen telefoonnummer")
        runBlocking { head.api.updateProfile(ProfileBody("Hanna", "", "", "0612345678")) }
        // The number comes with a session refresh (every 30 s); time goes on until one has brought it.
        waitUntil { pass(30); shows(hasText("Bel Hanna (familiehoofd)", substring = true)) }
        click("call_head_button")
        val dial = shadowOf(rule.activity.application).nextStartedActivity
        assertEquals(listOf(Intent.ACTION_DIAL, "tel:0612345678"), listOf(dial.action, dial.dataString))
    }
}
