package com.example.screens

import android.os.Looper
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import com.example.shell.ShellAppTest
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/**
 * The tests of the family, chat and safety tabs and the account overlay, on a tall screen 320dp
 * wide: wider, a text field in a dialog never gets idle under Robolectric (its issue 8460).
 */
@Config(qualifiers = "w320dp-h800dp")
abstract class TabTest : ShellAppTest() {
    /** Logs [account] in and opens one of the tabs: map, family, chat or safety. */
    fun openTab(account: Account, tab: String) {
        logIn(account)
        click("nav_tab_$tab")
    }

    /** Lets [seconds] pass for the app's refresh loops (session 30 s, SOS and chat 10 s). */
    fun pass(seconds: Long) {
        rule.mainClock.advanceTimeBy(seconds * 1000)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))
        rule.waitForIdle()
    }

    /** Clicks the node tagged [tag] once it is enabled (the session's actions disable buttons while they run). */
    fun click(tag: String) {
        waitFor(hasTestTag(tag) and isEnabled())
        rule.onNodeWithTag(tag).performClick()
    }

    /** Taps a control of a scrolling page, scrolled into view first as a user would. */
    fun tap(tag: String) = rule.onNodeWithTag(tag).performScrollTo().performClick()

    /** Clicks the node tagged [tag] in the lazy list tagged [list], after scrolling to it. */
    fun clickIn(list: String, tag: String) {
        rule.onNodeWithTag(list).performScrollToNode(hasTestTag(tag))
        click(tag)
    }

    fun waitUntilGone(text: String) = rule.waitUntil(10_000) {
        rule.onAllNodes(hasText(text, substring = true), useUnmergedTree = true).fetchSemanticsNodes().isEmpty()
    }

    fun text(tag: String): String = rule.onNodeWithTag(tag, useUnmergedTree = true).fetchSemanticsNode()
        .config.getOrNull(SemanticsProperties.Text)!!.joinToString("") { it.text }
}
