/*
 * Drives the chat tab through the UI while the other family members act through their own API
 * clients. Before start, Ada, Bob and Cy share a family, Dan has only a pending join, and Bob has
 * posted one group message, so openChat can wait for that message and for Cy's entry. Messages
 * from others only reach the app when refresh moves the test clock past the refresh interval. The
 * tests cover unread counts, group and private sends, a received photo, a gallery photo and a send
 * the server refuses.
 */
package com.example.chat

import android.content.Context
import android.app.Activity
import android.content.Intent
import android.media.ExifInterface
import androidx.core.content.FileProvider
import androidx.compose.ui.test.onNodeWithText
import com.example.shell.ShadowPlaces
import com.example.ui.placeKey
import java.io.File
import org.robolectric.Shadows.shadowOf
import android.graphics.Bitmap
import android.graphics.Color
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.example.data.remote.ChatBody
import com.example.data.remote.CodeBody
import com.example.data.remote.InviteBody
import com.example.photo.PreparedPhoto
import com.example.shell.ShellAppTest
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Test

/** The chat tab, from the app's start, signed in as Ada, against the stand-in server. */
// 320dp wide: wider, a text field in a dialog never gets idle under Robolectric.
@org.robolectric.annotation.Config(qualifiers = "w320dp-h800dp")
class ChatTest : ShellAppTest() {
    /**
     * These are set in beforeStart for each test, before the activity exists, and the tests read
     * them for ids and API calls.
     */
    lateinit var me: Account
    lateinit var bob: Account
    lateinit var cy: Account
    lateinit var dan: Account

    override fun beforeStart(context: Context) {
        me = account("Ada")
        bob = account("Bob")
        cy = account("Cy")
        dan = account("Dan")
        family(me, bob, cy)
        // Dan asked to join but is not approved: no conversation with him.
        runBlocking { dan.api.join(CodeBody(me.api.createInvite(InviteBody("PARENT")).code)) }
        runBlocking { bob.api.sendChat(ChatBody("Oud bericht", null)) }
        signedIn(context, me)
    }

    private fun openChat() {
        waitUntil { shows(hasTestTag("nav_tab_chat")) }
        rule.onNodeWithTag("nav_tab_chat").performClick()
        // Waits for both the old group message and Cy's entry, so the list has loaded before a
        // test reads or taps it.
        waitUntil { shows("Oud bericht") && shows(hasTestTag("conversation_${cy.id}")) }
    }

    private fun send(text: String) {
        rule.onNodeWithTag("chat_input").performTextInput(text)
        rule.onNodeWithTag("chat_send").performClick()
    }

    /** Sent: the input is empty again and the message is in the list. */
    private fun sent(text: String) = !shows(hasTestTag("chat_input") and hasText(text, substring = true)) && shows(text)

    /**
     * 10.5 s on the test clock is just past one 10 s refresh, so exactly one refresh has run.
     */
    private fun refresh() = rule.mainClock.advanceTimeBy(10_500)

    /**
     * Matches the number only inside the chat tab, which tells the tab badge apart from the
     * per-conversation counts.
     */
    private fun chatBadge(count: Int) = shows(hasText("$count") and hasAnyAncestor(hasTestTag("nav_tab_chat")))

    @Test
    fun conversationsShowUnreadCountsAndOpeningOneMarksItRead() {
        openChat()
        // The group conversation (id 0) comes first, then Bob and Cy. Dan is absent because he is
        // only pending.
        assertEquals(listOf(0L, bob.id, cy.id), conversationIds())
        // Leaving the chat tab keeps the two new messages unread, so the badge counts 2.
        rule.onNodeWithTag("nav_tab_map").performClick()
        runBlocking {
            bob.api.sendChat(ChatBody("Aan iedereen", null))
            bob.api.sendChat(ChatBody("Alleen voor Ada", me.id))
        }
        refresh()
        waitUntil { chatBadge(2) }
        rule.onNodeWithTag("nav_tab_chat").performClick()
        // The open group conversation is read; Bob's direct one still counts.
        waitUntil { !shows(hasTestTag("unread_0")) && chatBadge(1) }
        waitUntil { shows(hasText("1") and hasAnyAncestor(hasTestTag("unread_${bob.id}"))) }
        rule.onNodeWithTag("conversation_${bob.id}").performClick()
        waitUntil { shows("Alleen voor Ada") && !shows(hasTestTag("unread_${bob.id}")) && !chatBadge(1) }
    }

    /**
     * Collects each node whose test tag starts with conversation_ and turns the rest of the tag
     * into an id, in the order the nodes are found.
     */
    private fun conversationIds() = rule.onAllNodes(SemanticsMatcher("conversation") {
        it.config.getOrNull(SemanticsProperties.TestTag)?.startsWith("conversation_") == true
    }).fetchSemanticsNodes().map { it.config[SemanticsProperties.TestTag].removePrefix("conversation_").toLong() }

    @Test
    fun groupTextIsSentAndAnswersArriveWithTheSendersNameButBlankIsNotSent() {
        openChat()
        // A message of only spaces must not go out. The server read below proves this by holding
        // just the one new message.
        send("   ")
        send("Hallo allemaal")
        waitUntil { sent("Hallo allemaal") }
        // Read through Bob's client, so this is what the server stored, not what Ada's screen
        // shows.
        val seen = runBlocking { bob.api.chatMessages(null, 50) }.messages.map { it.senderName to it.text }
        assertEquals(listOf("Bob" to "Oud bericht", "Ada" to "Hallo allemaal"), seen)
        runBlocking { cy.api.sendChat(ChatBody("Hoi Ada", null)) }
        refresh()
        waitUntil { shows("Hoi Ada") && shows(hasText("Cy")) }
    }

    @Test
    fun aPrivateMessageShowsOnlyInThatMembersConversation() {
        openChat()
        rule.onNodeWithTag("conversation_${bob.id}").performClick()
        send("Geheimpje")
        waitUntil { sent("Geheimpje") }
        // The server holds the direct message for Bob only, and Cy's direct list is empty.
        assertEquals(listOf("Geheimpje"), runBlocking { bob.api.directMessages(null, 50) }.messages.map { it.text })
        assertEquals(emptyList<String>(), runBlocking { cy.api.directMessages(null, 50) }.messages.map { it.text })
        rule.onNodeWithTag("conversation_${cy.id}").performClick()
        waitUntil { !shows("Geheimpje") }
        // Back in the group conversation, the old group message shows but the private one does
        // not.
        rule.onNodeWithTag("conversation_0").performClick()
        waitUntil { shows("Oud bericht") && !shows("Geheimpje") }
    }

    @Test
    fun aReceivedPhotoShowsItsThumbnailOpensAndGoesOnTheMap() {
        openChat()
        // Bob's photo, as his app sends it: Ada sees its thumbnail,
        // opens it and shows it on the map.
        val photo = PreparedPhoto(jpeg(), Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888), 52.3702, 4.8952, 8, 270, "device", null)
        val received = runBlocking {
            bob.api.sendPhoto(photo.metaHeader("Uitzicht", null), photo.jpeg.toRequestBody("image/jpeg".toMediaType()))
        }.message
        // The chat refresh runs every 10 s; the thumbnail shows once a refresh has the message and its photo.
        waitUntil { refresh(); shows(hasContentDescription("Foto") and hasAnyAncestor(hasTestTag("message_${received.id}"))) }
        rule.onNodeWithTag("photo_thumb_${received.id}").performClick()
        waitUntil { shows(hasTestTag("photo_viewer")) }
        rule.onNode(hasText("Toon op kaart") and hasAnyAncestor(hasTestTag("photo_viewer"))).performClick()
        // The marker is looked up by the photo's own coordinates, and the map then names the
        // sender.
        waitUntil { markerAt("Foto", 52.3702, 4.8952) != null && shows("Foto van Bob") }
    }

    @Test
    fun aRefusedSendLeavesANoticeAndKeepsTheText() {
        openChat()
        rule.onNodeWithTag("conversation_${bob.id}").performClick()
        // Bob left the family after the app last read it: the server refuses the message.
        runBlocking { me.api.removeMember(bob.id) }
        send("Ben je er nog?")
        waitUntil { shows("Niet verstuurd: Dit lid of verzoek bestaat niet meer.") }
        // The text stays in the input after the refusal, so it can be sent again.
        rule.onNodeWithTag("chat_input").assert(hasText("Ben je er nog?"))
    }

    /** A small JPEG, as a camera or gallery holds one. */
    @Test
    fun aGalleryPhotoGoesWithItsPlaceHeadingAndCaption() {
        // The placeKey of the EXIF coordinates below is mapped to "Utrecht", which both labels
        // show.
        ShadowPlaces.names[placeKey(52.0907, 5.1214)] = "Utrecht"
        val context = rule.activity
        val file = File(context.cacheDir, "share").apply { mkdirs() }.resolve("gallery.jpg")
        file.writeBytes(jpeg())
        ExifInterface(file.path).apply {
            // EXIF GPS is stored as degree, minute and second rationals. 52 + 5/60 + 26.52/3600 =
            // 52.0907 and 5 + 7/60 + 17.04/3600 = 5.1214, which match the placeKey above and the
            // coordinates asserted at the end.
            setAttribute(ExifInterface.TAG_GPS_LATITUDE, "52/1,5/1,2652/100")
            setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "N")
            setAttribute(ExifInterface.TAG_GPS_LONGITUDE, "5/1,7/1,1704/100")
            setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, "E")
            // A heading of 135°, which the labels show as ZO (135°).
            setAttribute("GPSImgDirection", "135/1")
            saveAttributes()
        }
        // A content Uri, as a gallery hands one over; the app reads it through its ContentResolver.
        val uri = FileProvider.getUriForFile(context, "${context.packageName}.share", file)
        openChat()
        // The phone is elsewhere: the place comes from the photo itself.
        fix(51.9225, 4.4792)
        rule.onNodeWithTag("chat_photo_button").performClick()
        rule.onNodeWithText("Kies uit je foto’s").performClick()
        // The picker intent is captured instead of launched, and the test answers it with the
        // content Uri.
        val request = shadowOf(rule.activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)
        // Frames are stepped by hand inside the wait until the label appears. The clock then runs
        // on its own again for typing the caption.
        rule.mainClock.autoAdvance = false
        shadowOf(rule.activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(uri))
        // Before sending, the label says the place came from the photo, even though the phone's
        // fix is in another city.
        waitUntil { rule.mainClock.advanceTimeByFrame(); shows("Utrecht · Plek uit de foto · kijkrichting ZO (135°)") }
        rule.mainClock.autoAdvance = true
        rule.onNodeWithTag("photo_caption").performTextInput("Op de Dom")
        rule.onNodeWithTag("photo_send").performClick()
        // Once sent, the message shows the caption and the label without the "Plek uit de foto"
        // part.
        waitUntil { shows("Op de Dom") && shows("Utrecht · kijkrichting ZO (135°)") }
        val sent = runBlocking { bob.api.chatMessages(null, 50) }.messages.last()
        // The coordinates are rounded to 4 decimals in the root locale so the separator is a dot.
        // The server also stored heading 135 and source "photo".
        assertEquals(listOf("Op de Dom", "52.0907,5.1214", 135, "photo"), sent.photo!!.let {
            listOf(sent.text, String.format(java.util.Locale.ROOT, "%.4f,%.4f", it.lat, it.lng), it.heading, it.source)
        })
    }

    /**
     * A 64×48 blue bitmap compressed as JPEG at quality 90; only its bytes are needed.
     */
    private fun jpeg(): ByteArray = ByteArrayOutputStream().also {
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }
            .compress(Bitmap.CompressFormat.JPEG, 90, it)
    }.toByteArray()
}
