/*
 * Exercises the stub server's routes through the app's own ApiClient, with one test each for
 * accounts, families, locations, SOS and chat. Each Session owns a client whose token lambda reads
 * the session's token, so setting the token after register or login signs that client in for later
 * calls. Expected failures go through code, which runs a call via ApiClient.call and returns the
 * ApiException's code. A server starts with each test instance and stops after each test.
 */
package com.example.data.remote

import com.example.stub.MAX_BODY_BYTES
import com.example.stub.StubServer
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.util.Base64
import javax.imageio.ImageIO
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test

/** Drives each group of routes through the app's own ApiClient/SpotFamApi against the stand-in server. */
class StubServerApiTest {
    /**
     * Started in the initializer, and JUnit creates a new instance for each test, so every test
     * gets its own server and data.
     */
    private val server = StubServer().start()

    /** One signed-in app: its own client and the token it holds. */
    private inner class Session {
        var token: String? = null
        // A lambda instead of a value, so the client sees later assignments to token, as the
        // accounts test relies on when it logs in and out with one session.
        val api = ApiClient.create(server.baseUrl, { token })
    }

    @After fun stop() = server.stop()

    /**
     * fail throws AssertionError, not ApiException, so it escapes the catch. The empty string only
     * satisfies the return type.
     */
    private suspend fun code(block: suspend () -> Any): String = try {
        ApiClient.call(block)
        fail("expected an error")
        ""
    } catch (e: ApiException) {
        e.code
    }

    private suspend fun registered(name: String): Session = Session().apply {
        token = api.register(RegisterBody("$name@example.com", name, "geheim-wachtwoord", true)).token
    }

    /** A family with an active head, an active child and a pending friend. */
    private suspend fun family(): Triple<Session, Session, Session> {
        val head = registered("hoofd")
        head.api.createFamily(NameBody("Jansen"))
        val child = registered("kind")
        // The child joins with a child invite and the head approves it right away, so both are
        // active.
        child.api.join(CodeBody(head.api.createInvite(InviteBody(ROLE_CHILD)).code))
        head.api.approve(child.api.me().user.id, ApproveBody(true))
        val friend = registered("vriend")
        // The code is lowercased, so joining must accept a code in either case. The friend is left
        // pending.
        friend.api.join(CodeBody(head.api.createInvite(InviteBody(ROLE_FRIEND)).code.lowercase()))
        return Triple(head, child, friend)
    }

    @Test fun accounts() = runBlocking {
        val anna = registered("anna")
        val s = Session()
        // A leading space and capitals still count as the taken email, so the address is compared
        // after trimming and ignoring case.
        assertEquals("email_taken", code { s.api.register(RegisterBody(" ANNA@example.com", "Anna", "nog-een-wachtwoord", true)) })
        // "kort" is 4 characters, too short, so the body is refused as invalid_input.
        assertEquals("invalid_input", code { s.api.register(RegisterBody("b@example.com", "B", "kort", true)) })
        assertEquals("privacy_not_accepted", code { s.api.register(RegisterBody("b@example.com", "B", "geheim-wachtwoord", false)) })
        assertEquals("invalid_credentials", code { s.api.login(LoginBody("anna@example.com", "verkeerd-wachtwoord")) })
        s.token = s.api.login(LoginBody("anna@example.com", "geheim-wachtwoord")).token
        // The empty emoji comes back as null, and the phone number comes back trimmed.
        val me = s.api.updateProfile(ProfileBody("Anna B", "#FF0000", "", " 0612345678 ")).user
        assertEquals(listOf("Anna B", "#FF0000", null, "0612345678", true), listOf(me.name, me.avatarColor, me.avatarEmoji, me.phone, me.hasPassword))
        assertNull(anna.api.me().family)
        assertEquals("wrong_current_password", code { s.api.changePassword(ChangePasswordBody("fout-fout-fout", "nieuw-wachtwoord")) })
        s.api.logout()
        assertEquals("unauthorized", code { s.api.me() })
        // The same refusal seen as HTTP status 401; the 0 is returned only if the call
        // unexpectedly succeeds.
        assertEquals(401, try { ApiClient.call { s.api.me() }; 0 } catch (e: ApiException) { e.status })
        assertEquals("Anna B", anna.api.me().user.name) // the other session still works

        // Builds a three-part token: base64url header and claims without padding, joined by dots,
        // with sig as the third part.
        fun google(sig: String) = listOf("""{"alg":"none"}""", """{"sub":"g-7","email":"gina@example.com","name":"Gina"}""", "")
            .map { Base64.getUrlEncoder().withoutPadding().encodeToString(it.toByteArray()) }.let { "${it[0]}.${it[1]}.$sig" }
        assertEquals("invalid_google_token", code { s.api.googleLogin(GoogleLoginBody(google("fake"), true)) })
        assertEquals("privacy_not_accepted", code { s.api.googleLogin(GoogleLoginBody(google("stand-in"))) })
        s.token = s.api.googleLogin(GoogleLoginBody(google("stand-in"), true)).token
        assertFalse(s.api.me().user.hasPassword)
        // An account with no password is deleted with a Google token instead.
        s.api.deleteMe(DeleteMeBody(idToken = google("stand-in")))
        assertEquals("unauthorized", code { s.api.me() })
    }

    @Test fun families() = runBlocking {
        val (head, child, friend) = family()
        // A pending member gets not_approved, and an account without any family gets no_family.
        assertEquals("not_approved", code { friend.api.family() })
        assertEquals("no_family", code { registered("los").api.family() })
        val family = head.api.family()
        assertEquals(listOf(ROLE_HEAD to STATUS_ACTIVE, ROLE_CHILD to STATUS_ACTIVE, ROLE_FRIEND to STATUS_PENDING),
            family.members.map { it.role to it.status })
        assertEquals(ROLE_CHILD, child.api.me().family!!.role)
        // A code works once; a child cannot invite; a child's approval needs consent.
        val code = head.api.createInvite(InviteBody(ROLE_CHILD)).code
        registered("k2").api.join(CodeBody(code))
        assertEquals("invalid_code", code { registered("k3").api.join(CodeBody(code)) })
        assertEquals("forbidden", code { child.api.createInvite(InviteBody(ROLE_CHILD)) })
        // k2 is the last member in the list, which is the member who just joined.
        val k2 = head.api.family().members.last()
        // Approving the child with ApproveBody(false) is refused.
        assertEquals("guardian_consent_required", code { head.api.approve(k2.id, ApproveBody(false)) })
        assertEquals("already_in_family", code { child.api.createFamily(NameBody("Tweede")) })
        // Removing: not another's right, not the head while others remain; leaving oneself is.
        val friendId = family.members.last().id
        assertEquals("forbidden", code { child.api.removeMember(friendId) })
        assertEquals("not_found", code { head.api.removeMember(9_999) })
        assertEquals("head_has_members", code { head.api.removeMember(head.api.me().user.id) })
        // A member may remove themselves, which leaves the friend without a family.
        friend.api.removeMember(friendId)
        assertNull(friend.api.me().family)
    }

    @Test fun locations() = runBlocking {
        val (head, child, _) = family()
        child.api.putLocation(LocationBody(52.1, 5.2, 12.0, 80))
        head.api.putLocation(LocationBody(52.0, 5.0))
        // The head's list holds the child's full position: lat, lng, accuracy and battery as sent.
        val loc = head.api.familyLocations().locations.single { it.name == "kind" }
        assertEquals(listOf(52.1, 5.2, 12.0, 80), listOf(loc.lat, loc.lng, loc.accuracy, loc.battery))
        // With sharing off, new positions are refused and the child drops out of the family list.
        child.api.putSharing(SharingBody(false))
        assertEquals(ERROR_SHARING_DISABLED, code { child.api.putLocation(LocationBody(52.2, 5.3)) })
        assertEquals(listOf("hoofd"), head.api.familyLocations().locations.map { it.name })
    }

    @Test fun sos() = runBlocking {
        val (head, child, _) = family()
        val first = head.api.sendSos(SosBody(null, null))
        // A repeat brings the same alert its position.
        val again = head.api.sendSos(SosBody(52.0, 5.0)).alert
        // A repeat keeps the alert id and adds the position the repeat carried.
        assertEquals(first.alert.id to (52.0 to 5.0), again.id to (again.lat to again.lng))
        val alert = child.api.activeSos().alerts.single()
        assertEquals("hoofd" to head.api.me().user.id, alert.senderName to alert.userId)
        // The child may not resolve the head's alert. The head resolves both the child's alert and
        // its own.
        assertEquals("forbidden", code { child.api.resolveSos(alert.id) })
        val own = child.api.sendSos(SosBody(null, null)).alert
        head.api.resolveSos(own.id)
        head.api.resolveSos(alert.id)
        assertTrue(child.api.activeSos().alerts.isEmpty())
    }

    @Test fun chat() = runBlocking {
        val (head, child, friend) = family()
        val childId = child.api.me().user.id
        // Five group messages, with their ids kept in send order for the paging checks.
        val sent = (1..5).map { head.api.sendChat(ChatBody("bericht $it")).message.id }
        head.api.sendChat(ChatBody("alleen voor jou", childId))
        // Without afterId, the newest 2 come back in ascending order: messages 4 and 5. The direct
        // message sent after them is not among them.
        assertEquals(sent.takeLast(2), child.api.chatMessages(limit = 2).messages.map { it.id })
        // With afterId set to message 2 and a limit of 2, messages 3 and 4 come back, which is
        // sent[2] and sent[3].
        assertEquals(sent.subList(2, 4), child.api.chatMessages(afterId = sent[1], limit = 2).messages.map { it.id })
        assertEquals(listOf("alleen voor jou"), child.api.directMessages().messages.map { it.text })
        // A pending member cannot receive a message, so the call gets not_found.
        assertEquals("not_found", code { head.api.sendChat(ChatBody("hoi", friend.api.me().user.id)) })

        // A photo: raw JPEG plus the X-Photo-Meta header as PreparedPhoto.metaHeader builds it.
        val jpeg = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", it) }.toByteArray()
        // Base64 of the JSON's UTF-8 bytes, so the é reaches the caption intact.
        val meta = Base64.getEncoder().encodeToString("""{"caption":"Uitzicht é","to":$childId,"lat":52.1,"lng":5.2,"heading":90,"taken_at":"2024-05-01 10:00:00"}""".toByteArray())
        val msg = head.api.sendPhoto(meta, jpeg.toRequestBody("image/jpeg".toMediaType())).message
        val photo = msg.photo!!
        // Width and height 40 and 30 are taken from the JPEG itself.
        assertEquals(listOf<Any?>("Uitzicht é", childId, 40, 30, 52.1, 90, "2024-05-01 10:00:00"),
            listOf(msg.text, msg.recipientId, photo.width, photo.height, photo.lat, photo.heading, photo.takenAt))
        assertArrayEquals(jpeg, child.api.photo(photo.id).bytes())
        // One byte over MAX_BODY_BYTES gets body_too_large, even though the bytes are not a JPEG.
        assertEquals("body_too_large", code { head.api.sendPhoto(meta, ByteArray(MAX_BODY_BYTES + 1).toRequestBody("image/jpeg".toMediaType())) })
    }
}
