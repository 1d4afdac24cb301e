/*
 * Drives the account overlay end to end. Each test signs in, or signs up through Google, then
 * opens the overlay from the top bar and changes profile or password fields. It then checks both
 * the message the app shows and what the server returns through a separate API client. Profile
 * edits are read back with the account's own api. Password changes are proven by logging in with a
 * fresh client that carries no token.
 */
package com.example.account

import androidx.compose.ui.test.assertTextContains
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import com.example.data.remote.ApiClient
import com.example.data.remote.LoginBody
import com.example.data.remote.TokenStore
import com.example.screens.TabTest
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import retrofit2.HttpException

/** The account overlay, opened from the top bar, from the app's start against the stand-in server. */
class AccountTest : TabTest() {
    /**
     * Replaces the whole field content, so passing an empty string clears the field.
     */
    private fun fill(tag: String, text: String) = rule.onNodeWithTag(tag).performTextReplacement(text)

    private fun openAccount() {
        // Waiting for the map tab ensures the main screen is up before the Account icon is looked
        // for.
        waitFor(hasTestTag("nav_tab_map"))
        rule.onNodeWithContentDescription("Account").performClick()
        waitFor(hasTestTag("account_screen"))
    }

    /**
     * Uses a client without a token; a rejected login throws retrofit's HttpException, which the
     * password test expects.
     */
    private fun logsIn(email: String, password: String) = runBlocking { ApiClient.create(server.baseUrl, { null }).login(LoginBody(email, password)) }

    @Test
    fun editNameColourEmojiAndPhone() {
        val me = account("Ada")
        family(me)
        logIn(me)
        openAccount()
        fill("account_name", "Ada Lovelace")
        // The colour tag carries the hex value without #, and the server then stores #16A34A, as
        // checked below.
        tap("account_color_16A34A")
        fill("account_emoji", "🚲")
        fill("account_phone", "0612345678")
        tap("account_save")
        waitFor("Profiel opgeslagen.")
        // Colour and emoji each reach the server under their own name.
        val user = runBlocking { me.api.me() }.user
        assertEquals(listOf("Ada Lovelace", "#16A34A", "🚲", "0612345678"), listOf(user.name, user.avatarColor, user.avatarEmoji, user.phone))
        rule.onNodeWithTag("account_close").performClick()
        rule.onNodeWithTag("nav_tab_family").performClick()
        // The family tab marks the signed-in member with (jij) after the saved name.
        waitFor("Ada Lovelace (jij)")
        waitFor("🚲")
        // Opened again from the top bar, the overlay holds what the server keeps; an emptied emoji is dropped there.
        openAccount()
        rule.onNodeWithTag("account_phone").assertTextContains("0612345678")
        fill("account_emoji", "")
        tap("account_save")
        waitFor("Profiel opgeslagen.")
        assertEquals(null, runBlocking { me.api.me() }.user.avatarEmoji)
    }

    @Test
    fun changePasswordWithTheCurrentOneThenSignOut() {
        val me = account("Bram")
        family(me)
        logIn(me)
        openAccount()
        fill("account_current_password", "niet-mijn-wachtwoord")
        fill("account_new_password", "nieuw-wachtwoord-2")
        tap("account_change_password")
        waitFor("Je huidige wachtwoord klopt niet.")
        fill("account_current_password", me.password)
        // The value kort has 4 characters, under the 10 that the message asks for.
        fill("account_new_password", "kort")
        tap("account_change_password")
        waitFor("Kies een wachtwoord van minimaal 10 tekens.")
        // Not sent: the last answer of the server still stands.
        rule.onNodeWithText("Je huidige wachtwoord klopt niet.").assertExists()
        fill("account_new_password", "nieuw-wachtwoord-2")
        tap("account_change_password")
        waitFor("Wachtwoord gewijzigd.")
        // The old password no longer works. The new one must work, since logsIn throws on a
        // rejected login.
        assertThrows(HttpException::class.java) { logsIn(me.email, me.password) }
        logsIn(me.email, "nieuw-wachtwoord-2")
        // Sign out from the overlay (job 4).
        tap("account_logout")
        waitFor(hasTestTag("auth_submit"))
    }

    @Test
    fun aGoogleAccountSetsAPasswordAfterSigningInWithGoogleAgain() {
        waitFor(hasTestTag("auth_google"))
        tap("auth_google")
        waitFor(hasTestTag("google_privacy"))
        rule.onNodeWithTag("google_privacy").performClick()
        rule.onNodeWithTag("google_privacy_accept").performClick()
        waitFor("Hoi Test Gebruiker")
        fill("family_name", "Familie Test")
        tap("family_create")
        openAccount()
        // An account made through Google has no password yet, so the overlay leaves out the
        // current-password field.
        rule.onNodeWithTag("account_current_password").assertDoesNotExist()
        fill("account_new_password", "google-wachtwoord-1")
        tap("account_change_password")
        waitFor("Wachtwoord gewijzigd.")
        // From now on the overlay asks for the current password.
        waitFor(hasTestTag("account_current_password"))
        // The test never learned this account's email, so it reads the token the app saved and
        // asks the server; the !! fails the test if no email comes back.
        val token = TokenStore(ApplicationProvider.getApplicationContext()).get()
        val email = runBlocking { ApiClient.create(server.baseUrl, { token }).me() }.user.email!!
        logsIn(email, "google-wachtwoord-1")
    }
}
