/*
 * Logs in from the app's start and checks, by test tags and tab labels, that the shell opens on
 * the map tab with the family shown and that back from the safety tab returns there.
 */
package com.example.shell

import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import org.junit.Test

/** The app shell, reached by logging in from the app's start. */
class ShellTest : ShellAppTest() {
    @Test
    fun afterLoginTheMapTabShowsTheFamilyAndFourTabsAndBackReturnsToIt() {
        val me = account("Ada")
        val family = family(me)
        logIn(me)
        waitUntil { shows(family) }
        rule.onNodeWithTag("nav_tab_map").assertIsSelected()
        waitUntil { shows(hasTestTag("map_sos_button")) }
        for (tab in listOf("Kaart", "Familie", "Chat", "Veiligheid")) assert(shows(tab))
        rule.onNodeWithTag("nav_tab_safety").performClick()
        waitUntil { shows(hasTestTag("safety_screen")) }
        // onActivity runs this on the activity's thread, so the back callbacks registered with the
        // dispatcher run as they would for a real back press.
        rule.activityRule.scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        waitUntil { shows(hasTestTag("map_sos_button")) }
        rule.onNodeWithTag("nav_tab_map").assertIsSelected()
    }
}
