/*
 * Drives the family tab end to end through the TabTest helpers: each test sets up accounts and a
 * family on the test server, signs one account in, opens the tab and clicks through tagged
 * controls. It then checks both what the screen shows and what the server reports, through the
 * accounts' own API clients. Role decides what the screen offers: the head is offered all three
 * invite roles and can remove members, while a parent is offered only the child role and has no
 * remove button. Each server read follows a waitFor or waitUntilGone, so the app's request has
 * finished before runBlocking asks the server.
 */
package com.example.screens

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.example.data.remote.ApiClient
import com.example.data.remote.ApiException
import com.example.data.remote.CodeBody
import com.example.data.remote.InviteBody
import com.example.data.remote.LoginBody
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The family tab, from the app's start against the stand-in server. */
class FamilyTabTest : TabTest() {

    @Test
    fun theHeadCreatesCopiesSharesAndClosesAnInvite() {
        val head = account("Hanna")
        family(head)
        openTab(head, "family")
        click("invite_member_button")
        // The role picker appears only after the click, so the test waits for one role before
        // checking that all three exist.
        waitFor(hasTestTag("invite_role_CHILD"))
        for (role in listOf("CHILD", "PARENT", "FRIEND")) rule.onNodeWithTag("invite_role_$role").assertExists()
        click("invite_role_FRIEND")
        click("invite_create")
        waitFor(hasTestTag("invite_code"))
        // text() joins all text spans of the unmerged node, so this is the full code exactly as
        // shown.
        val code = text("invite_code")

        // The copy button is found by its label; the clipboard's first item must equal the shown
        // code character for character.
        rule.onNodeWithText("Kopiëren").performClick()
        val clipboard = rule.activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(code, clipboard.primaryClip!!.getItemAt(0).text)

        click("invite_share")
        // Sharing starts a chooser, so the share intent itself is the chooser's EXTRA_INTENT.
        val shared = shadowOf(rule.activity).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT)!!.contains(code))
        // The code travels both as text and as a JPEG, offered through a content URI whose
        // authority is the package name plus ".share", backed by a non-empty file in the cache's
        // share folder.
        assertEquals("image/jpeg", shared.type)
        val image = shared.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        assertEquals("${rule.activity.packageName}.share", image.authority)
        assertTrue(File(rule.activity.cacheDir, "share/famfinder-uitnodiging.jpg").length() > 0)

        rule.onNodeWithText("Sluiten").performClick()
        waitUntilGone(code)
        // The code shown is the one the server made for that role.
        assertEquals("FRIEND", runBlocking { account().api.join(CodeBody(code)).family.role })
    }

    @Test
    fun aParentInvitesOnlyChildrenAndCannotRemoveMembers() {
        val head = account("Hoofd")
        val parent = account("Pim")
        family(head, parent)
        openTab(parent, "family")
        // Waiting for the head's card first makes the absence checks meaningful; on a screen still
        // loading, assertDoesNotExist would pass trivially.
        waitFor(hasTestTag("last_seen_${head.id}"))
        rule.onNodeWithTag("remove_${head.id}").assertDoesNotExist()
        click("invite_member_button")
        // The CHILD role shows that the picker has rendered, so the missing PARENT and FRIEND
        // roles are really absent.
        waitFor(hasTestTag("invite_role_CHILD"))
        rule.onNodeWithTag("invite_role_CHILD").assertExists()
        rule.onNodeWithTag("invite_role_PARENT").assertDoesNotExist()
        rule.onNodeWithTag("invite_role_FRIEND").assertDoesNotExist()
    }

    @Test
    fun aJoinedChildIsApprovedOnlyWithGuardianConsent() {
        val head = account("Hoofd")
        family(head)
        val child = account("Kim")
        runBlocking { child.api.join(CodeBody(head.api.createInvite(InviteBody("CHILD")).code)) }
        // A CHILD invite leaves the joiner pending on the server until someone approves.
        assertEquals("PENDING_APPROVAL", runBlocking { child.api.me().family!!.status })
        openTab(head, "family")
        waitFor("Wacht op goedkeuring")
        click("approve_${child.id}")
        waitFor(hasTestTag("guardian_consent_confirm"))
        // Confirm stays disabled until the consent box is ticked; click() waits for isEnabled, so
        // the next click also proves that ticking enables it.
        rule.onNodeWithTag("guardian_consent_confirm").assertIsNotEnabled()
        click("guardian_consent_check")
        click("guardian_consent_confirm")
        waitFor(hasTestTag("last_seen_${child.id}"))
        rule.onNodeWithTag("approve_${child.id}").assertDoesNotExist()
        assertEquals("ACTIVE", runBlocking { child.api.me().family!!.status })
    }

    @Test
    fun theHeadRejectsARequestAndRemovesAMemberAfterConfirming() {
        val head = account("Hoofd")
        val member = account("Mila")
        family(head, member)
        val asking = account("Vera")
        runBlocking { asking.api.join(CodeBody(head.api.createInvite(InviteBody("FRIEND")).code)) }
        openTab(head, "family")
        // Rejecting a request and removing a member go through the same confirm_remove dialog.
        click("reject_${asking.id}")
        waitFor("Verzoek van Vera weigeren?")
        click("confirm_remove")
        waitUntilGone("Wacht op goedkeuring")
        click("remove_${member.id}")
        waitFor("Mila verwijderen?")
        click("confirm_remove")
        // waitUntilGone matches substrings in the unmerged tree, so no node may still contain the
        // name anywhere.
        waitUntilGone("Mila")
        assertNull(runBlocking { asking.api.me().family })
        assertNull(runBlocking { member.api.me().family })
    }

    @Test
    fun aMemberLeavesAfterConfirmingAndLandsOnFamilySetup() {
        val head = account("Hoofd")
        val member = account("Lotte")
        family(head, member)
        openTab(member, "family")
        clickIn("family_screen", "leave_family")
        waitFor("Familie verlaten?")
        click("confirm_remove")
        // The family_code field belongs to the family setup screen, which shows the member now has
        // no family.
        waitFor(hasTestTag("family_code"))
        assertNull(runBlocking { member.api.me().family })
    }

    @Test
    fun theChatButtonOnACardOpensThePrivateChat() {
        val head = account("Hoofd")
        val member = account("Sam")
        family(head, member)
        openTab(head, "family")
        // One click switches the bottom tab and selects that member's private conversation, as the
        // two selection checks show.
        click("chat_with_${member.id}")
        waitFor(hasTestTag("chat_screen"))
        rule.onNodeWithTag("nav_tab_chat").assertIsSelected()
        rule.onNodeWithTag("conversation_${member.id}").assertIsSelected()
    }

    @Test
    fun deletingTheAccountNeedsThePassword() {
        val me = account("Dirk")
        family(me)
        openTab(me, "family")
        clickIn("family_screen", "delete_account")
        waitFor(hasTestTag("confirm_delete_account"))
        rule.onNodeWithTag("delete_password").performTextInput("niet-het-wachtwoord")
        click("confirm_delete_account")
        // The wrong password keeps the account; the dialog has to be opened again for the second
        // try.
        waitFor("Je huidige wachtwoord klopt niet.")
        clickIn("family_screen", "delete_account")
        waitFor(hasTestTag("confirm_delete_account"))
        // Replacement clears whatever the first attempt left in the field.
        rule.onNodeWithTag("delete_password").performTextReplacement(me.password)
        click("confirm_delete_account")
        waitFor(hasTestTag("auth_submit"))
        val refused = try {
            // A fresh client with no token tries the deleted credentials; ApiClient.call turns the
            // server's refusal into an ApiException.
            runBlocking { ApiClient.call { ApiClient.create(server.baseUrl, { null }).login(LoginBody(me.email, me.password)) } }
            // Reaching this line means the login succeeded, and the null makes the assertion below
            // fail.
            null
        } catch (e: ApiException) {
            e.code
        }
        assertEquals("invalid_credentials", refused)
    }

    @Test
    fun aGoogleAccountDeletesItselfAfterSigningInWithGoogleAgain() {
        waitFor(hasTestTag("auth_google"))
        click("auth_google")
        // The privacy step has to be opened and accepted before the Google sign-in goes on.
        waitFor(hasTestTag("google_privacy"))
        click("google_privacy")
        click("google_privacy_accept")
        // A new Google account has no family, so one is created before the tabs appear.
        waitFor(hasTestTag("family_name"))
        rule.onNodeWithTag("family_name").performTextInput("Familie Google")
        click("family_create")
        waitFor(hasTestTag("nav_tab_family"))
        click("nav_tab_family")
        clickIn("family_screen", "delete_account")
        waitFor(hasTestTag("confirm_delete_account"))
        // A Google account has no password to confirm with, so the delete dialog has no password
        // field.
        rule.onNodeWithTag("delete_password").assertDoesNotExist()
        click("confirm_delete_account")
        waitFor(hasTestTag("auth_submit"))
    }
}
