/*
 * Drives the login phase through the UI from the app's start: registering with its validation
 * errors, email login, Google sign-in with its consent dialog, joining or creating a family, a
 * pending join request, and logging out from each phase. Fields are filled by test tag and
 * controls are tapped with the scrolling helpers. Other accounts change server state through their
 * own api between UI steps. Each step waits for a visible text or tag before the next one, because
 * the screens update asynchronously.
 */
package com.example.auth

import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import com.example.data.remote.ApiClient
import com.example.data.remote.ApproveBody
import com.example.data.remote.InviteBody
import com.example.data.remote.TokenStore
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertThrows
import org.junit.Test
import retrofit2.HttpException

/** The login phase, from the app's start against the stand-in server. */
class SignInTest : PhoneTest() {
    /**
     * performTextReplacement drops any earlier text, so a field can be filled again after a
     * rejected submit, as the registration and login tests do.
     */
    private fun fill(tag: String, text: String) = rule.onNodeWithTag(tag).performTextReplacement(text)

    /** Asks to join [head]'s family with a fresh code, on the setup screen. */
    private fun joinFamilyOf(head: Account) {
        // The head creates the invite through the API, and runBlocking hands its code to the field
        // as if the user typed it.
        fill("family_code", runBlocking { head.api.createInvite(InviteBody("PARENT")).code })
        tap("family_join")
        waitFor("Wachten op goedkeuring")
    }

    @Test
    fun registerWithNameEmailPasswordAndConsent() {
        // An existing account whose email the first valid submit reuses, to get the
        // duplicate-email error.
        val taken = account()
        waitFor(hasTestTag("auth_submit"))
        tapText("Nog geen account? Maak er een")
        fill("auth_name", "Anna")
        fill("auth_email", taken.email)
        // "te-kort" is 7 characters, under the 10-character minimum, so the password message shows
        // instead of a server error.
        fill("auth_password", "te-kort")
        tap("auth_privacy")
        tap("auth_submit")
        waitFor("Kies een wachtwoord van minimaal 10 tekens.")
        fill("auth_password", "lang-genoeg-nu")
        tap("auth_submit")
        waitFor("Dit e-mailadres is al in gebruik.")
        fill("auth_email", newEmail())
        tap("auth_submit")
        waitFor("Hoi Anna")
    }

    @Test
    fun logInWithEmailAndPassword() {
        val me = account("Bram")
        waitFor(hasTestTag("auth_submit"))
        fill("auth_email", me.email)
        fill("auth_password", "niet-mijn-wachtwoord")
        tap("auth_submit")
        waitFor("E-mailadres of wachtwoord klopt niet.")
        fill("auth_password", me.password)
        tap("auth_submit")
        waitFor("Hoi Bram")
    }

    @Test
    fun signInWithGoogleAsksConsentForANewAccount() {
        waitFor(hasTestTag("auth_google"))
        tap("auth_google")
        waitFor(hasTestTag("google_privacy"))
        // Cancelling must close the consent dialog without signing in. The second attempt then
        // accepts consent.
        rule.onNodeWithText("Annuleren").performClick()
        waitUntilGone("Verder met Google")
        tap("auth_google")
        waitFor(hasTestTag("google_privacy"))
        rule.onNodeWithTag("google_privacy").performClick()
        rule.onNodeWithTag("google_privacy_accept").performClick()
        waitFor("Hoi Test Gebruiker")
    }

    @Test
    fun withoutFamilyJoinWithACodeOrCreateOne() {
        val me = account("Fien")
        logIn(me)
        waitFor("Hoi Fien")
        fill("family_code", "GEENCODE")
        tap("family_join")
        waitFor("Deze code is ongeldig, verlopen of al gebruikt.")
        fill("family_name", "Familie Fien")
        tap("family_create")
        // The text pairs the family name with its member count, which is 1 because only the
        // creator is in the family.
        waitFor("Familie Fien  ·  1")
    }

    @Test
    fun pendingApprovalIsCheckedPolledAndCanBeWithdrawn() {
        val head = account("Hoofd")
        family(head)
        val me = account("Gijs")
        logIn(me)
        waitFor("Hoi Gijs")
        joinFamilyOf(head)
        tapText("Aanvraag intrekken")
        waitFor("Hoi Gijs")
        joinFamilyOf(head)
        // Refused at the server while the app still shows the request as pending. "Nu controleren"
        // then finds this out at once and returns to setup.
        runBlocking { head.api.removeMember(me.id) }
        tapText("Nu controleren")
        waitFor("Hoi Gijs")
        joinFamilyOf(head)
        runBlocking { head.api.approve(me.id, ApproveBody(true)) }
        // The approval is only noticed by polling. Moving the test clock 30 s lets a poll run,
        // after which the count reads 2.
        rule.mainClock.advanceTimeBy(30_000)
        waitFor("Familie Hoofd  ·  2")
    }

    @Test
    fun logOutFromSetupPendingAndAppScreens() {
        val head = account("Hoofd")
        family(head)
        val me = account("Hanna")
        logIn(me)
        waitFor("Hoi Hanna")
        // The token is read while still signed in, so the test can try it against the server after
        // logging out.
        val token = TokenStore(ApplicationProvider.getApplicationContext()).get()
        tapText("Uitloggen")
        waitFor(hasTestTag("auth_submit"))
        // The session has ended at the server too.
        assertThrows(HttpException::class.java) { runBlocking { ApiClient.create(server.baseUrl, { token }).me() } }
        logIn(me)
        waitFor("Hoi Hanna")
        joinFamilyOf(head)
        tapText("Uitloggen")
        waitFor(hasTestTag("auth_submit"))
        // Approved while Hanna is logged out, so her next login goes straight to the family with 2
        // members.
        runBlocking { head.api.approve(me.id, ApproveBody(true)) }
        logIn(me)
        waitFor("Familie Hoofd  ·  2")
        rule.onNodeWithContentDescription("Account").performClick()
        tap("account_logout")
        waitFor(hasTestTag("auth_submit"))
    }

    @Test
    fun aTokenTheServerNoLongerAcceptsEndsTheSession() {
        val me = account("Ids")
        logIn(me)
        waitFor("Hoi Ids")
        val token = TokenStore(ApplicationProvider.getApplicationContext()).get()
        // The session is ended at the server behind the app's back. The app only learns this from
        // its next request, the family create.
        runBlocking { ApiClient.create(server.baseUrl, { token }).logout() }
        fill("family_name", "Familie Ids")
        tap("family_create")
        waitFor("Je bent uitgelogd. Log opnieuw in.")
        waitFor(hasTestTag("auth_submit"))
    }

    @Test
    fun logOutWorksWhileTheServerIsUnreachable() {
        val me = account("Joost")
        logIn(me)
        waitFor("Hoi Joost")
        // Takes the port from the base URL: the text after the last colon, up to a slash. The
        // server can then be restarted on the same address.
        val port = server.baseUrl.substringAfterLast(':').substringBefore('/').toInt()
        server.stop()
        try {
            tapText("Uitloggen")
            waitFor(hasTestTag("auth_submit"))
        } finally {
            // Restarted in finally, so later tests find the server on the same port even if the
            // wait fails.
            server.start(port)
        }
    }
}
