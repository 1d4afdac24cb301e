/*
 * STAND-IN for the SpotFam app's backend server (the real one is not part of this project).
 * This is NOT part of the app: it serves every route of com.example.data.remote.SpotFamApi over
 * HTTP, under the base path /api/, keeping accounts, families, invites, locations, SOS alerts,
 * chat and photos in memory. Errors are answered as {"error": "<code>"} with the codes that
 * ApiClient.messageFor knows. Start it in-process (StubServer().start()) or on its own (main()).
 *
 * Google ID token accepted by POST auth/google (what the Google sign-in stand-in hands out):
 *     base64url(header JSON) + "." + base64url(payload JSON) + "." + "stand-in"
 * base64url as in JWTs (padding optional); the header is not read; the payload is a JSON object
 * with at least "sub" (the Google account id), "email" and "name", e.g.
 *     {"sub": "1001", "email": "test@example.com", "name": "Test Gebruiker"}
 * Any other signature part, or a payload without those three strings: invalid_google_token.
 */
package com.example.stub

import com.example.data.model.MAX_FAMILY_MEMBERS
import com.example.data.remote.ApiChatMessage
import com.example.data.remote.ApiFamily
import com.example.data.remote.ApiLocation
import com.example.data.remote.ApiMember
import com.example.data.remote.ApiPhoto
import com.example.data.remote.ApiSos
import com.example.data.remote.ApiUser
import com.example.data.remote.ApproveBody
import com.example.data.remote.AuthResponse
import com.example.data.remote.ChangePasswordBody
import com.example.data.remote.ChatBody
import com.example.data.remote.ChatMessageResponse
import com.example.data.remote.ChatMessagesResponse
import com.example.data.remote.CodeBody
import com.example.data.remote.DeleteMeBody
import com.example.data.remote.ErrorResponse
import com.example.data.remote.FamilyResponse
import com.example.data.remote.GoogleLoginBody
import com.example.data.remote.InviteBody
import com.example.data.remote.InviteResponse
import com.example.data.remote.LocationBody
import com.example.data.remote.LocationsResponse
import com.example.data.remote.LoginBody
import com.example.data.remote.MeResponse
import com.example.data.remote.NameBody
import com.example.data.remote.OkResponse
import com.example.data.remote.ProfileBody
import com.example.data.remote.ROLE_CHILD
import com.example.data.remote.ROLE_FRIEND
import com.example.data.remote.ROLE_HEAD
import com.example.data.remote.ROLE_PARENT
import com.example.data.remote.RegisterBody
import com.example.data.remote.STATUS_ACTIVE
import com.example.data.remote.STATUS_PENDING
import com.example.data.remote.SharingBody
import com.example.data.remote.SosBody
import com.example.data.remote.SosListResponse
import com.example.data.remote.SosResponse
import com.example.data.remote.UserResponse
import com.squareup.moshi.Json
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayInputStream
import java.io.IOException
import java.io.OutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.security.SecureRandom
import java.time.LocalDateTime
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Base64
import java.util.UUID
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec
import javax.imageio.ImageIO

/** Largest request body (a photo) the server takes; past it: body_too_large. */
const val MAX_BODY_BYTES = 5 * 1024 * 1024
private const val INVITE_DAYS = 7

/** Password rules the app states (AuthScreens.passwordProblem). */
private const val MIN_PASSWORD_CHARS = 10
private const val MAX_PASSWORD_BYTES = 72

class StubServer {
    private class Fail(val status: Int, val code: String) : Exception(code)

    private class User(
        val id: Long, var name: String, var email: String, var passwordHash: String?,
        var googleSub: String?,
    ) {
        var avatarColor: String? = null
        var avatarEmoji: String? = null
        var phone: String? = null
        var sharing = true
        var location: ApiLocation? = null
        var familyId: Long? = null
        var role = ""
        var status = ""
    }

    private class Family(val id: Long, val name: String) {
        val members = mutableListOf<Long>() // in join order
    }

    private class Invite(val code: String, val familyId: Long, val role: String, val expiresAt: Long)
    private class Message(
        val id: Long, val familyId: Long, val from: Long, val to: Long?, val senderName: String,
        val text: String, val createdAt: String, val photo: ApiPhoto?,
    )
    private class Sos(val id: Long, val familyId: Long, val userId: Long, var lat: Double?, var lng: Double?, val createdAt: String)
    private class Photo(val bytes: ByteArray, val familyId: Long, val from: Long, val to: Long?)

    /** What the X-Photo-Meta header carries (PreparedPhoto.metaHeader). */
    private data class PhotoMeta(
        val caption: String? = null, val to: Long? = null, val lat: Double? = null, val lng: Double? = null,
        val accuracy: Int? = null, val heading: Int? = null, val source: String? = null,
        @Json(name = "taken_at") val takenAt: String? = null,
    )

    private class GoogleClaims(val sub: String?, val email: String?, val name: String?)

    private val moshi = Moshi.Builder().addLast(KotlinJsonAdapterFactory()).build()
    private val random = SecureRandom()
    private var nextId = 1L
    private val users = LinkedHashMap<Long, User>()
    private val tokens = HashMap<String, Long>()
    private val families = HashMap<Long, Family>()
    private val invites = HashMap<String, Invite>()
    private val messages = mutableListOf<Message>() // ascending by id
    private val alerts = mutableListOf<Sos>() // the active ones
    private val photos = HashMap<String, Photo>()
    private var http: HttpServer? = null

    /** Like "http://127.0.0.1:PORT/api/"; Retrofit's relative paths go under it. */
    val baseUrl: String
        get() = http!!.address.let { "http://${it.address.hostAddress}:${it.port}/api/" }

    /** Starts on the loopback address; port 0 picks a free port. */
    fun start(port: Int = 0): StubServer {
        // No executor: requests are handled one at a time on the server's thread, so the state
        // above needs no locks.
        http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0).apply {
            createContext("/api/") { ex -> try { handle(ex) } finally { ex.close() } }
            start()
        }
        return this
    }

    fun stop() {
        http?.stop(0)
        http = null
    }

    private fun handle(ex: HttpExchange) {
        val (status, body) = try {
            200 to route(ex)
        } catch (e: Fail) {
            e.status to ErrorResponse(e.code)
        } catch (e: Exception) {
            e.printStackTrace()
            500 to ErrorResponse("server_error")
        }
        if (body is ByteArray) {
            ex.responseHeaders.add("Content-Type", "image/jpeg")
            ex.sendResponseHeaders(status, body.size.toLong())
            ex.responseBody.write(body)
        } else {
            @Suppress("UNCHECKED_CAST")
            val json = moshi.adapter(body.javaClass as Class<Any>).toJson(body).toByteArray()
            ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
            ex.sendResponseHeaders(status, json.size.toLong())
            ex.responseBody.write(json)
        }
    }

    private fun route(ex: HttpExchange): Any {
        val raw = ex.requestBody.readNBytes(MAX_BODY_BYTES + 1)
        if (raw.size > MAX_BODY_BYTES) {
            ex.requestBody.transferTo(OutputStream.nullOutputStream())
            throw Fail(413, "body_too_large")
        }
        val parts = ex.requestURI.path.removePrefix("/api/").trimEnd('/').split('/')
        val query = ex.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }.associate {
            it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), Charsets.UTF_8)
        }
        var arg = ""
        fun on(method: String, pattern: String): Boolean {
            val p = pattern.split('/')
            if (ex.requestMethod != method || p.size != parts.size ||
                p.indices.any { p[it] != "*" && p[it] != parts[it] }) return false
            arg = parts[p.indexOf("*").coerceAtLeast(0)]
            return true
        }
        val id: () -> Long = { arg.toLongOrNull() ?: throw Fail(404, "not_found") }
        val me: () -> User = {
            val token = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
            token?.let { tokens[it] }?.let { users[it] } ?: throw Fail(401, "unauthorized")
        }
        val ok = OkResponse(true)
        return when {
            on("POST", "auth/login") -> {
                val b = body<LoginBody>(raw)
                val u = users.values.firstOrNull { it.email == b.email.trim().lowercase() }
                if (u == null || !checkPassword(b.password, u.passwordHash)) throw Fail(401, "invalid_credentials")
                auth(u)
            }
            on("POST", "auth/register") -> {
                val b = body<RegisterBody>(raw)
                if (!b.privacyAccepted) throw Fail(400, "privacy_not_accepted")
                if (b.name.isBlank() || b.email.isBlank() || passwordInvalid(b.password)) throw Fail(400, "invalid_input")
                val email = b.email.trim().lowercase()
                if (users.values.any { it.email == email }) throw Fail(409, "email_taken")
                auth(newUser(b.name.trim(), email, hash(b.password), null))
            }
            on("POST", "auth/google") -> {
                val b = body<GoogleLoginBody>(raw)
                val claims = google(b.idToken)
                val email = claims.email!!.trim().lowercase()
                // An existing account is found by Google id, else by e-mail (and linked).
                val u = users.values.firstOrNull { it.googleSub == claims.sub }
                    ?: users.values.firstOrNull { it.email == email }?.also { it.googleSub = claims.sub }
                    ?: if (b.privacyAccepted == true) newUser(claims.name!!, email, null, claims.sub)
                    else throw Fail(400, "privacy_not_accepted")
                auth(u)
            }
            on("POST", "auth/logout") -> {
                me()
                tokens.remove(ex.requestHeaders.getFirst("Authorization")!!.removePrefix("Bearer "))
                ok
            }
            on("GET", "me") -> me().let { u -> MeResponse(u.api(), u.familyId?.let { families[it]!!.api(u) }) }
            on("PATCH", "me") -> {
                val u = me()
                val b = body<ProfileBody>(raw)
                if (b.name.isBlank()) throw Fail(400, "invalid_input")
                u.name = b.name.trim()
                u.avatarColor = b.avatarColor.ifBlank { null }
                u.avatarEmoji = b.avatarEmoji.ifBlank { null }
                u.phone = b.phone.trim().ifBlank { null }
                UserResponse(u.api())
            }
            on("POST", "me/password") -> {
                val u = me()
                val b = body<ChangePasswordBody>(raw)
                reauthenticate(u, b.currentPassword, b.idToken)
                if (passwordInvalid(b.password)) throw Fail(400, "invalid_input")
                u.passwordHash = hash(b.password)
                ok
            }
            on("DELETE", "me") -> {
                val u = me()
                val b = body<DeleteMeBody>(raw)
                reauthenticate(u, b.password, b.idToken)
                leave(u)
                users.remove(u.id)
                tokens.values.removeAll { it == u.id }
                ok
            }
            on("POST", "family") -> {
                val u = me()
                val b = body<NameBody>(raw)
                if (u.familyId != null) throw Fail(409, "already_in_family")
                if (b.name.isBlank()) throw Fail(400, "invalid_input")
                val f = Family(nextId++, b.name.trim()).also { families[it.id] = it }
                join(u, f, ROLE_HEAD, STATUS_ACTIVE)
                familyResponse(u, f)
            }
            on("POST", "family/join") -> {
                val u = me()
                val b = body<CodeBody>(raw)
                if (u.familyId != null) throw Fail(409, "already_in_family")
                val invite = invites[b.code.trim().uppercase()]
                    ?.takeIf { it.expiresAt >= System.currentTimeMillis() } ?: throw Fail(404, "invalid_code")
                val f = families.getValue(invite.familyId)
                if (f.members.size >= MAX_FAMILY_MEMBERS) throw Fail(409, "family_full")
                invites.remove(invite.code) // a code works once
                join(u, f, invite.role, STATUS_PENDING)
                familyResponse(u, f)
            }
            on("POST", "family/invites") -> {
                val u = me()
                val f = activeFamily(u)
                val b = body<InviteBody>(raw)
                if (b.role !in listOf(ROLE_CHILD, ROLE_PARENT, ROLE_FRIEND)) throw Fail(400, "invalid_input")
                // The head may invite every role, a parent only children.
                if (!(u.role == ROLE_HEAD || u.role == ROLE_PARENT && b.role == ROLE_CHILD)) throw Fail(403, "forbidden")
                var code: String
                do code = (1..8).map { CODE_CHARS[random.nextInt(CODE_CHARS.length)] }.joinToString("")
                while (code in invites)
                invites[code] = Invite(code, f.id, b.role, System.currentTimeMillis() + INVITE_DAYS * 86_400_000L)
                InviteResponse(code, b.role, INVITE_DAYS)
            }
            on("POST", "family/members/*/approve") -> {
                val u = me()
                val f = activeFamily(u)
                val b = body<ApproveBody>(raw)
                if (u.role != ROLE_HEAD && u.role != ROLE_PARENT) throw Fail(403, "forbidden")
                val m = users[id()]?.takeIf { it.familyId == f.id && it.status == STATUS_PENDING }
                    ?: throw Fail(404, "not_found")
                if (m.role == ROLE_CHILD && !b.guardianConsent) throw Fail(400, "guardian_consent_required")
                m.status = STATUS_ACTIVE
                ok
            }
            on("DELETE", "family/members/*") -> {
                val u = me()
                val m = users[id()]?.takeIf { it.familyId != null && it.familyId == u.familyId }
                    ?: throw Fail(404, "not_found")
                // Oneself: leave, or withdraw a request. Others: the head removes anyone, a parent
                // only rejects requests.
                if (m !== u) {
                    if (u.status != STATUS_ACTIVE) throw Fail(403, "not_approved")
                    if (!(u.role == ROLE_HEAD || u.role == ROLE_PARENT && m.status == STATUS_PENDING)) throw Fail(403, "forbidden")
                }
                leave(m)
                ok
            }
            on("GET", "family") -> me().let { familyResponse(it, activeFamily(it)) }
            on("PUT", "location") -> {
                val u = me()
                activeFamily(u)
                val b = body<LocationBody>(raw)
                if (!u.sharing) throw Fail(409, "sharing_disabled")
                if (b.lat !in -90.0..90.0 || b.lng !in -180.0..180.0) throw Fail(400, "invalid_input")
                u.location = ApiLocation(u.id, u.name, b.lat, b.lng, b.accuracy, b.battery, now())
                ok
            }
            on("PUT", "location/sharing") -> {
                me().sharing = body<SharingBody>(raw).enabled
                ok
            }
            on("GET", "family/locations") -> {
                val f = activeFamily(me())
                LocationsResponse(f.members.mapNotNull { users[it] }
                    .filter { it.status == STATUS_ACTIVE && it.sharing }
                    .mapNotNull { m -> m.location?.copy(name = m.name) })
            }
            on("POST", "sos") -> {
                val u = me()
                val f = activeFamily(u)
                val b = body<SosBody>(raw)
                // A repeat while one's alert is still active brings that alert a (fresher) position.
                val a = alerts.firstOrNull { it.userId == u.id }
                    ?.also { if (b.lat != null && b.lng != null) { it.lat = b.lat; it.lng = b.lng } }
                    ?: Sos(nextId++, f.id, u.id, b.lat, b.lng, now()).also { alerts += it }
                SosResponse(a.api(), pushSent = false) // no push service here
            }
            on("POST", "sos/*/resolve") -> {
                val u = me()
                val f = activeFamily(u)
                val a = alerts.firstOrNull { it.id == id() && it.familyId == f.id } ?: throw Fail(404, "not_found")
                if (a.userId != u.id && u.role != ROLE_HEAD && u.role != ROLE_PARENT) throw Fail(403, "forbidden")
                alerts.remove(a)
                ok
            }
            on("GET", "sos/active") -> {
                val f = activeFamily(me())
                SosListResponse(alerts.filter { it.familyId == f.id }.map { it.api() })
            }
            on("GET", "chat/messages") -> {
                val f = activeFamily(me())
                page(messages.filter { it.familyId == f.id && it.to == null }, query)
            }
            on("GET", "chat/direct") -> {
                val u = me()
                val f = activeFamily(u)
                page(messages.filter { it.familyId == f.id && it.to != null && (it.from == u.id || it.to == u.id) }, query)
            }
            on("POST", "chat/messages") -> {
                val u = me()
                val f = activeFamily(u)
                val b = body<ChatBody>(raw)
                if (b.text.isBlank()) throw Fail(400, "invalid_input")
                ChatMessageResponse(send(u, f, b.to, b.text.trim(), null).api())
            }
            on("POST", "chat/photos") -> {
                val u = me()
                val f = activeFamily(u)
                val meta = try {
                    val header = ex.requestHeaders.getFirst("X-Photo-Meta") ?: throw Fail(400, "invalid_input")
                    moshi.adapter(PhotoMeta::class.java).fromJson(String(Base64.getDecoder().decode(header), Charsets.UTF_8))!!
                } catch (e: Fail) {
                    throw e
                } catch (e: Exception) {
                    throw Fail(400, "invalid_input")
                }
                val (width, height) = jpegSize(raw) ?: throw Fail(400, "invalid_input")
                val photoId = UUID.randomUUID().toString()
                val photo = ApiPhoto(photoId, width, height, meta.lat, meta.lng, meta.accuracy, meta.heading, meta.source, meta.takenAt)
                val m = send(u, f, meta.to, meta.caption?.trim()?.take(500).orEmpty(), photo)
                photos[photoId] = Photo(raw, f.id, u.id, meta.to)
                ChatMessageResponse(m.api())
            }
            on("GET", "chat/photos/*") -> {
                val u = me()
                val f = activeFamily(u)
                val p = photos[arg]?.takeIf { it.familyId == f.id && (it.to == null || u.id == it.from || u.id == it.to) }
                    ?: throw Fail(404, "not_found")
                p.bytes
            }
            else -> throw Fail(404, "not_found")
        }
    }

    // ---- accounts ----

    private fun newUser(name: String, email: String, passwordHash: String?, googleSub: String?) =
        User(nextId++, name, email, passwordHash, googleSub).also { users[it.id] = it }

    private fun auth(u: User): AuthResponse {
        val token = ByteArray(32).also { random.nextBytes(it) }
            .let { Base64.getUrlEncoder().withoutPadding().encodeToString(it) }
        tokens[token] = u.id
        return AuthResponse(token, u.api())
    }

    private fun passwordInvalid(password: String) =
        password.length < MIN_PASSWORD_CHARS || password.toByteArray(Charsets.UTF_8).size > MAX_PASSWORD_BYTES

    /** PBKDF2 with a random salt, stored as "salt:hash" (both Base64). */
    private fun hash(password: String, salt: ByteArray = ByteArray(16).also { random.nextBytes(it) }): String {
        val key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
            .generateSecret(PBEKeySpec(password.toCharArray(), salt, 10_000, 256)).encoded
        return Base64.getEncoder().encodeToString(salt) + ":" + Base64.getEncoder().encodeToString(key)
    }

    private fun checkPassword(password: String, stored: String?): Boolean = stored != null &&
        MessageDigest.isEqual(hash(password, Base64.getDecoder().decode(stored.substringBefore(':'))).toByteArray(), stored.toByteArray())

    /** A password account confirms with its current password, a Google account with a fresh token of its own. */
    private fun reauthenticate(u: User, password: String?, idToken: String?) {
        if (u.passwordHash != null) {
            if (!checkPassword(password.orEmpty(), u.passwordHash)) throw Fail(403, "wrong_current_password")
        } else if (google(idToken.orEmpty()).sub != u.googleSub) throw Fail(401, "invalid_google_token")
    }

    /** Reads a token of the form at the top of this file. */
    private fun google(idToken: String): GoogleClaims {
        val parts = idToken.split('.')
        val claims = runCatching {
            moshi.adapter(GoogleClaims::class.java).fromJson(String(Base64.getUrlDecoder().decode(parts[1].trimEnd('=')), Charsets.UTF_8))
        }.getOrNull()
        // A real Google ID token check verifies the JWT's signature against Google's keys, plus
        // its issuer, audience and expiry. This check does none of that: it reads the payload
        // unchecked and only requires a third part equal to the fixed text and non-blank sub,
        // email and name.
        if (parts.size != 3 || parts[2] != "stand-in" || claims == null ||
            claims.sub.isNullOrBlank() || claims.email.isNullOrBlank() || claims.name.isNullOrBlank()
        ) throw Fail(401, "invalid_google_token")
        return claims
    }

    // ---- families ----

    private fun activeFamily(u: User): Family {
        val f = u.familyId?.let { families[it] } ?: throw Fail(404, "no_family")
        if (u.status != STATUS_ACTIVE) throw Fail(403, "not_approved")
        return f
    }

    private fun join(u: User, f: Family, role: String, status: String) {
        f.members += u.id
        u.familyId = f.id
        u.role = role
        u.status = status
    }

    /** Takes [u] out of its family; a head may only go last, and the family then ends. */
    private fun leave(u: User) {
        val f = u.familyId?.let { families[it] } ?: return
        if (u.role == ROLE_HEAD && f.members.size > 1) throw Fail(409, "head_has_members")
        f.members -= u.id
        alerts.removeAll { it.userId == u.id }
        u.familyId = null
        u.role = ""
        u.status = ""
        if (f.members.isEmpty()) {
            families.remove(f.id)
            invites.values.removeAll { it.familyId == f.id }
        }
    }

    private fun familyResponse(u: User, f: Family) = FamilyResponse(f.api(u), f.members.mapNotNull { users[it] }.map {
        ApiMember(it.id, it.name, it.role, it.status, it.avatarColor, it.avatarEmoji, it.phone)
    })

    // ---- chat ----

    private fun send(u: User, f: Family, to: Long?, text: String, photo: ApiPhoto?): Message {
        if (to != null && users[to]?.takeIf { it.id != u.id && it.familyId == f.id && it.status == STATUS_ACTIVE } == null) {
            throw Fail(404, "not_found")
        }
        return Message(nextId++, f.id, u.id, to, u.name, text, now(), photo).also { messages += it }
    }

    /** Without after_id the newest [limit], else the first [limit] after it; ascending by id. */
    private fun page(list: List<Message>, query: Map<String, String>): ChatMessagesResponse {
        val after = query["after_id"]?.let { it.toLongOrNull() ?: throw Fail(400, "invalid_input") }
        val limit = (query["limit"]?.let { it.toIntOrNull() ?: throw Fail(400, "invalid_input") } ?: 50).coerceIn(1, 500)
        val page = if (after == null) list.takeLast(limit) else list.filter { it.id > after }.take(limit)
        return ChatMessagesResponse(page.map { it.api() })
    }

    private fun jpegSize(bytes: ByteArray): Pair<Int, Int>? = runCatching {
        ImageIO.createImageInputStream(ByteArrayInputStream(bytes)).use { input ->
            val reader = ImageIO.getImageReaders(input).asSequence().first { it.formatName.equals("jpeg", true) }
            reader.input = input
            reader.getWidth(0) to reader.getHeight(0)
        }
    }.getOrNull()

    // ---- JSON ----

    private inline fun <reified T> body(raw: ByteArray): T = try {
        moshi.adapter(T::class.java).fromJson(String(raw, Charsets.UTF_8))!!
    } catch (e: Exception) {
        // Unreadable, missing or wrongly typed fields (JsonDataException, IOException, null).
        if (e is JsonDataException || e is IOException || e is NullPointerException) throw Fail(400, "invalid_input") else throw e
    }

    private fun User.api() = ApiUser(id, name, email, avatarColor, avatarEmoji, phone, passwordHash != null)
    private fun Family.api(u: User) = ApiFamily(id, name, u.role, u.status)
    private fun Sos.api() = ApiSos(id, userId, users[userId]?.name.orEmpty(), lat, lng, createdAt)
    private fun Message.api() = users[from].let {
        ApiChatMessage(id, from, to, it?.name ?: senderName, it?.avatarColor, it?.avatarEmoji, text, createdAt, photo)
    }

    private fun now(): String = LocalDateTime.now(ZoneOffset.UTC).format(TIME)

    private companion object {
        /** The one time format the app fixes (photo taken_at): UTC "yyyy-MM-dd HH:mm:ss". */
        val TIME: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
        const val CODE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"
    }
}

/** Runs the stand-in on its own: port from -Dspotfam.stub.port (default 8080), until killed. */
fun main() {
    val server = StubServer().start(System.getProperty("spotfam.stub.port", "8080").toInt())
    println("SpotFam stand-in server at ${server.baseUrl}")
    Thread.currentThread().join()
}
