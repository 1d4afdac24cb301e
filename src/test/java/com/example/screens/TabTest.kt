package com.example.screens

import android.os.Looper
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import com.example.auth.PhoneTest
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The tests of the family, chat and safety tabs and the account overlay. */
abstract class TabTest : PhoneTest() {
    /** Logs [account] in and opens one of the tabs: map, family, chat or safety. */
    fun openTab(account: Account, tab: String) {
        logIn(account)
        waitFor(hasTestTag("nav_tab_$tab"))
        rule.onNodeWithTag("nav_tab_$tab").performClick()
    }

    /** Lets [seconds] pass for the app's refresh loops (session 30 s, SOS and chat 10 s). */
    fun pass(seconds: Long) {
        rule.mainClock.advanceTimeBy(seconds * 1000)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))
        rule.waitForIdle()
    }

    fun text(tag: String): String = rule.onNodeWithTag(tag, useUnmergedTree = true).fetchSemanticsNode()
        .config.getOrNull(SemanticsProperties.Text)!!.joinToString("") { it.text }
}
