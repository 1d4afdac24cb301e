/*
 * Adds a safe zone through the safety tab, then checks it in the Room table and as a polygon on
 * the map. It restarts the app and deletes the zone. The zone's centre comes from typing a place
 * name that ShadowPlaces maps to fixed coordinates. zones reads the table directly for the
 * asserts.
 */
package com.example.safety

import android.content.Context
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.example.MainActivity
import com.example.data.local.AppDatabase
import com.example.screens.TabTest
import com.example.shell.ShadowPlaces
import com.example.ui.placeKey
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.osmdroid.views.overlay.Polygon

/** The safety tab's safe zones, from the app's start. */
class SafeZoneTest : TabTest() {
    override fun beforeStart(context: Context) {
        val me = account("Ada")
        family(me)
        signedIn(context, me)
    }

    /**
     * Uses AppDatabase.getInstance, so it reads the same database the app writes to.
     */
    private fun zones() = runBlocking {
        AppDatabase.getInstance(ApplicationProvider.getApplicationContext()).safeZoneDao().getAllSafeZones().first()
    }

    @Test
    fun aZoneIsListedDrawnOnTheMapKeptAfterARestartAndDeleted() {
        ShadowPlaces.names[placeKey(51.923, 4.479)] = "Rotterdam"
        click("nav_tab_safety")
        waitFor("Nog geen veilige zones.")
        clickIn("safety_screen", "add_zone_button")
        rule.onNodeWithTag("add_zone_name_field").performTextInput("Sportclub")
        rule.onNode(hasSetTextAction() and hasText("Plaats", substring = true)).performTextInput("Rotterdam")
        // Sets the radius through the slider's SetProgress action to 700, which the list shows as
        // 700 m.
        rule.onNode(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress))
            .performSemanticsAction(SemanticsActions.SetProgress) { it(700f) }
        click("zone_icon_sports")
        click("confirm_add_zone_button")
        waitFor("Sportclub")
        waitFor("Rotterdam · 700 m")
        val zone = zones().single()
        assertEquals(listOf(51.923, 4.479, 700f, "sports"), listOf(zone.latitude, zone.longitude, zone.radiusMeters, zone.iconType))
        click("nav_tab_map")
        waitUntil { mapView()?.overlays?.any { it is Polygon && it.title == "Sportclub" } == true }

        // A new start of the app (activity, view models, database) still has it.
        rule.activityRule.scenario.close()
        // Clears the singleton's INSTANCE by reflection, so the relaunched activity opens the
        // database again instead of reusing the old object. A zone still listed then comes from
        // storage.
        AppDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
        ActivityScenario.launch(MainActivity::class.java).use {
            click("nav_tab_safety")
            waitFor("Rotterdam · 700 m")
            clickIn("safety_screen", "delete_zone_${zone.id}")
            waitFor("Nog geen veilige zones.")
        }
        // Read after the scenario has closed; an empty table shows the delete reached the
        // database.
        assertEquals(emptyList<Any>(), zones())
    }
}
