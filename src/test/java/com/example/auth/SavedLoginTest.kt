/*
 * Checks the app against the phone's password store. Before the app starts, Cas's email and
 * password are put into the Credential Manager, and the test expects to be signed in as Cas. After
 * logging out and signing in as Daan, it reads the store back and expects to find Daan's pair
 * there.
 */
package com.example.auth

import android.content.Context
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.onNodeWithTag
import androidx.credentials.CreatePasswordRequest
import androidx.credentials.CredentialManager
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetPasswordOption
import androidx.credentials.PasswordCredential
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

/** The phone's password store: the login saved there is offered once, a new one is handed to it. */
class SavedLoginTest : PhoneTest() {
    private lateinit var saved: Account

    /**
     * This runs before the activity exists, so the credential is already stored when the login
     * phase first looks for one. runBlocking is needed because createCredential suspends.
     */
    override fun beforeStart(context: Context) {
        saved = account("Cas")
        runBlocking { CredentialManager.create(context).createCredential(context, CreatePasswordRequest(saved.email, saved.password)) }
    }

    @Test
    fun savedLoginIsOfferedOnceAndANewPasswordIsSaved() {
        waitFor("Hoi Cas")
        tapText("Uitloggen")
        waitFor(hasTestTag("auth_submit"))
        rule.waitForIdle()
        // The form must be usable again after logout, even though a saved login was offered at the
        // start.
        rule.onNodeWithTag("auth_submit").assertIsEnabled()
        val other = account("Daan")
        logIn(other)
        waitFor("Hoi Daan")
        rule.waitForIdle()
        val context = rule.activity
        val stored = runBlocking {
            // getCredential returns what the store offers, and the cast fails the test if that is
            // not a password credential.
            CredentialManager.create(context).getCredential(context, GetCredentialRequest(listOf(GetPasswordOption()))).credential
        } as PasswordCredential
        assertEquals(other.email to other.password, stored.id to stored.password)
    }
}
