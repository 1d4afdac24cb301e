package com.example.auth

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.example.AppTest

/** AppTest with the taps of the scrolling login-phase pages. */
abstract class PhoneTest : AppTest() {
    /** Taps a control of a scrolling login-phase page, scrolled into view first as a user would. */
    fun tap(tag: String) = rule.onNodeWithTag(tag).performScrollTo().performClick()

    fun tapText(text: String) = rule.onNodeWithText(text).performScrollTo().performClick()

    fun newEmail() = "nieuw-${System.nanoTime()}@example.com"

    fun waitUntilGone(text: String) = rule.waitUntil(10_000) {
        rule.onAllNodes(hasText(text, substring = true), useUnmergedTree = true).fetchSemanticsNodes().isEmpty()
    }
}
