package com.example.auth

import android.content.Context
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ApplicationProvider
import com.example.AppTest
import com.example.stub.StandInKeyStore
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.robolectric.shadows.ShadowServiceManager
import java.security.Security

/**
 * AppTest with the phone services of stubs/ in place before MainActivity starts: this host's
 * system Credential Manager service (Robolectric's never answers) is switched off, so that
 * androidx.credentials takes the stand-in provider that the manifest names, and the stand-in
 * Android Keystore is installed. [beforeStart] puts things on the phone before the app starts.
 */
abstract class PhoneTest : AppTest() {
    @get:Rule(order = -2)
    val phone = object : ExternalResource() {
        override fun before() {
            ShadowServiceManager.setServiceAvailability(Context.CREDENTIAL_SERVICE, false)
            Security.addProvider(StandInKeyStore())
            beforeStart(ApplicationProvider.getApplicationContext())
        }
    }

    open fun beforeStart(context: Context) {}

    /** Taps a control of a scrolling login-phase page, scrolled into view first as a user would. */
    fun tap(tag: String) = rule.onNodeWithTag(tag).performScrollTo().performClick()

    fun tapText(text: String) = rule.onNodeWithText(text).performScrollTo().performClick()

    fun newEmail() = "nieuw-${System.nanoTime()}@example.com"

    fun waitUntilGone(text: String) = rule.waitUntil(10_000) {
        rule.onAllNodes(hasText(text, substring = true), useUnmergedTree = true).fetchSemanticsNodes().isEmpty()
    }
}
