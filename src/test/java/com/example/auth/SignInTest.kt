package com.example.auth

import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import com.example.data.remote.ApiClient
import com.example.data.remote.ApproveBody
import com.example.data.remote.CodeBody
import com.example.data.remote.InviteBody
import com.example.data.remote.TokenStore
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

/** The login phase, from the app's start against the stand-in server. */
class SignInTest : PhoneTest() {
    private fun fill(tag: String, text: String) = rule.onNodeWithTag(tag).performTextReplacement(text)
    private fun click(text: String) = rule.onNodeWithText(text).performClick()

    /** Asks to join [head]'s family with a fresh code, on the setup screen. */
    private fun joinFamilyOf(head: Account) {
        fill("family_code", runBlocking { head.api.createInvite(InviteBody("PARENT")).code })
        rule.onNodeWithTag("family_join").performClick()
        waitFor("Wachten op goedkeuring")
    }

    @Test
    fun registerWithNameEmailPasswordAndConsent() {
        val taken = account()
        waitFor(hasTestTag("auth_submit"))
        click("Nog geen account? Maak er een")
        fill("auth_name", "Anna")
        fill("auth_email", taken.email)
        fill("auth_password", "te-kort")
        rule.onNodeWithTag("auth_privacy").performClick()
        rule.onNodeWithTag("auth_submit").performClick()
        waitFor("Kies een wachtwoord van minimaal 10 tekens.")
        fill("auth_password", "lang-genoeg-nu")
        rule.onNodeWithTag("auth_submit").performClick()
        waitFor("Dit e-mailadres is al in gebruik.")
        fill("auth_email", newEmail())
        rule.onNodeWithTag("auth_submit").performClick()
        waitFor("Hoi Anna")
    }

    @Test
    fun logInWithEmailAndPassword() {
        val me = account("Bram")
        waitFor(hasTestTag("auth_submit"))
        fill("auth_email", me.email)
        fill("auth_password", "niet-mijn-wachtwoord")
        rule.onNodeWithTag("auth_submit").performClick()
        waitFor("E-mailadres of wachtwoord klopt niet.")
        fill("auth_password", me.password)
        rule.onNodeWithTag("auth_submit").performClick()
        waitFor("Hoi Bram")
    }

    @Test
    fun signInWithGoogleAsksConsentForANewAccount() {
        waitFor(hasTestTag("auth_google"))
        rule.onNodeWithTag("auth_google").performClick()
        waitFor(hasTestTag("google_privacy"))
        click("Annuleren")
        waitUntilGone("Verder met Google")
        rule.onNodeWithTag("auth_google").performClick()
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
        rule.onNodeWithTag("family_join").performClick()
        waitFor("Deze code is ongeldig, verlopen of al gebruikt.")
        fill("family_name", "Familie Fien")
        rule.onNodeWithTag("family_create").performClick()
        waitUntilGone("Hoi Fien")
        assertEquals("Familie Fien", runBlocking { me.api.me().family?.name })
    }

    @Test
    fun pendingApprovalIsCheckedPolledAndCanBeWithdrawn() {
        val head = account("Hoofd")
        family(head)
        val me = account("Gijs")
        logIn(me)
        waitFor("Hoi Gijs")
        joinFamilyOf(head)
        click("Aanvraag intrekken")
        waitFor("Hoi Gijs")
        joinFamilyOf(head)
        runBlocking { head.api.removeMember(me.id) }
        click("Nu controleren")
        waitFor("Hoi Gijs")
        joinFamilyOf(head)
        runBlocking { head.api.approve(me.id, ApproveBody(true)) }
        rule.mainClock.advanceTimeBy(30_000)
        waitUntilGone("Wachten op goedkeuring")
        assertEquals("ACTIVE", runBlocking { me.api.me().family?.status })
    }

    @Test
    fun logOutFromSetupAndPendingScreens() {
        val head = account("Hoofd")
        family(head)
        val me = account("Hanna")
        logIn(me)
        waitFor("Hoi Hanna")
        click("Uitloggen")
        waitFor(hasTestTag("auth_submit"))
        logIn(me)
        waitFor("Hoi Hanna")
        joinFamilyOf(head)
        click("Uitloggen")
        waitFor(hasTestTag("auth_submit"))
    }

    @Test
    fun aTokenTheServerNoLongerAcceptsEndsTheSession() {
        val me = account("Ids")
        logIn(me)
        waitFor("Hoi Ids")
        val token = TokenStore(ApplicationProvider.getApplicationContext()).get()
        runBlocking { ApiClient.create(server.baseUrl, { token }).logout() }
        fill("family_name", "Familie Ids")
        rule.onNodeWithTag("family_create").performClick()
        waitFor("Je bent uitgelogd. Log opnieuw in.")
        waitFor(hasTestTag("auth_submit"))
    }

    @Test
    fun logOutWorksWhileTheServerIsUnreachable() {
        val me = account("Joost")
        logIn(me)
        waitFor("Hoi Joost")
        val port = server.baseUrl.substringAfterLast(':').substringBefore('/').toInt()
        server.stop()
        try {
            click("Uitloggen")
            waitFor(hasTestTag("auth_submit"))
        } finally {
            server.start(port)
        }
    }
}
