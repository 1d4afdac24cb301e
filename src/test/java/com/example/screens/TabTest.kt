package com.example.screens

import android.os.Looper
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import com.example.auth.PhoneTest
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.time.Duration

/** The tests of the family, chat and safety tabs and the account overlay, on a common phone size. */
@Config(qualifiers = "w411dp-h914dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
abstract class TabTest : PhoneTest() {
    /** Logs [account] in and opens one of the tabs: map, family, chat or safety. */
    fun openTab(account: Account, tab: String) {
        org.robolectric.shadows.ShadowLog.stream = System.out
        waitFor(hasTestTag("auth_email"))
        rule.onNodeWithTag("auth_email").performTextInput(account.email)
        rule.onNodeWithTag("auth_password").performTextInput(account.password)
        rule.onNodeWithTag("auth_submit").performScrollTo().performClick()
        try { waitFor(hasTestTag("nav_tab_$tab")) } catch (e: Throwable) {
            println(rule.onRoot(useUnmergedTree = true).printToString()); throw e }
        rule.onNodeWithTag("nav_tab_$tab").performClick()
    }

    /** Lets [seconds] pass for the app's refresh loops (session 30 s, SOS and chat 10 s). */
    fun pass(seconds: Long) {
        rule.mainClock.advanceTimeBy(seconds * 1000)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))
        rule.waitForIdle()
    }

    /** Clicks the node tagged [tag] in the lazy list tagged [list], after scrolling to it. */
    fun clickIn(list: String, tag: String) {
        rule.onNodeWithTag(list).performScrollToNode(hasTestTag(tag))
        rule.onNodeWithTag(tag).performClick()
    }

    /** Sets the text of a field without focusing it (a focused field in a dialog never idles here). */
    fun type(tag: String, text: String) {
        println("TYPE-START")
        rule.onNodeWithTag(tag).performSemanticsAction(SemanticsActions.SetText) { it(AnnotatedString(text)) }
    }

    fun text(tag: String): String = rule.onNodeWithTag(tag, useUnmergedTree = true).fetchSemanticsNode()
        .config.getOrNull(SemanticsProperties.Text)!!.joinToString("") { it.text }
}
