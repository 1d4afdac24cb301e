package com.example.ui

import com.example.data.model.Member
import com.example.data.model.MemberRole
import com.example.data.remote.ApiChatMessage
import com.example.data.remote.ApiLocation
import com.example.data.remote.ApiMember
import com.example.data.remote.ApiSos
import com.example.data.remote.ROLE_HEAD
import com.example.data.remote.ROLE_PARENT
import com.example.data.repository.SELF_ID
import java.time.LocalDateTime
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Locale

// Avatarkleuren voor wie zelf geen kleur koos; vast per gebruiker.
private val AVATAR_COLORS = listOf(
    "#2563EB", "#16A34A", "#9333EA", "#DB2777", "#0891B2", "#EA580C", "#4F46E5", "#0D9488",
)

private val SERVER_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss", Locale.ROOT)

/** Tijd van de server ("yyyy-MM-dd HH:mm:ss", UTC) in millis; null als die ontbreekt of onleesbaar is. */
internal fun serverTimeMillis(text: String?): Long? = text?.let {
    runCatching { LocalDateTime.parse(it, SERVER_TIME).toInstant(ZoneOffset.UTC).toEpochMilli() }.getOrNull()
}

/** Afgeronde lat,lng-sleutel (3 decimalen, ongeveer 100 m) voor de plaatsnamen. */
fun placeKey(lat: Double, lng: Double): String = String.format(Locale.ROOT, "%.3f,%.3f", lat, lng)

/** De eigen avatarkleur (#RRGGBB) van een gebruiker, anders een vaste kleur bij zijn id. */
fun avatarColorFor(userId: Long, avatarColor: String?): String =
    avatarColor?.takeIf { it.matches(Regex("#[0-9A-Fa-f]{6}")) }
        ?: AVATAR_COLORS[Math.floorMod(userId, AVATAR_COLORS.size)]

/** De emoji van een gebruiker, anders de eerste letter van zijn naam. */
fun avatarLabel(name: String, avatarEmoji: String?): String =
    avatarEmoji?.takeIf { it.isNotBlank() } ?: name.trim().take(1).uppercase().ifEmpty { "?" }

/**
 * Kaartbeeld: de lokale leden met een positie (het eigen lid als "user_self") plus de live posities
 * van de andere gezinsleden als "member_<userId>"; wie een actieve SOS heeft, staat in SOS-stand.
 */
fun mergeForMap(
    local: List<Member>,
    selfId: Long,
    family: List<ApiMember>,
    locations: List<ApiLocation>,
    sos: List<ApiSos>,
): List<Member> {
    val own = local.filter { hasPosition(it) }.map { member ->
        if (member.id == SELF_ID) member.copy(isSosActive = sos.any { it.userId == selfId }) else member
    }
    val live = locations.filter { it.userId != selfId }.map { loc ->
        val member = family.firstOrNull { it.id == loc.userId }
        val name = member?.name ?: loc.name
        Member(
            id = "member_${loc.userId}",
            name = name,
            role = runCatching { MemberRole.valueOf(member?.role.orEmpty()) }.getOrDefault(MemberRole.FRIEND),
            avatarColorHex = avatarColorFor(loc.userId, member?.avatarColor),
            avatarInitial = avatarLabel(name, member?.avatarEmoji),
            avatarIcon = "person",
            latitude = loc.lat,
            longitude = loc.lng,
            locationName = "",
            batteryLevel = loc.battery ?: -1,
            lastSeenMillis = serverTimeMillis(loc.updatedAt) ?: 0L,
            isSosActive = sos.any { it.userId == loc.userId },
            phone = member?.phone.orEmpty(),
            isFamilyHead = member?.role == ROLE_HEAD,
        )
    }
    return own + live
}

/** SOS-meldingen als domeintype: afsluiten mag de melder, het familiehoofd of een ouder. */
fun toFamilySos(alerts: List<ApiSos>, selfId: Long, selfRole: String): List<FamilySos> = alerts.map {
    val own = it.userId == selfId
    FamilySos(
        it.id, it.userId, it.senderName, it.lat, it.lng, serverTimeMillis(it.createdAt), own,
        own || selfRole == ROLE_HEAD || selfRole == ROLE_PARENT,
    )
}

/** Chatberichten van de server als weergave-items. */
fun toFamilyChat(messages: List<ApiChatMessage>, me: Long): List<FamilyChatMessage> = messages.map {
    val name = it.senderName.orEmpty()
    FamilyChatMessage(
        it.id, name, avatarColorFor(it.userId ?: 0L, it.avatarColor), avatarLabel(name, it.avatarEmoji),
        it.text, serverTimeMillis(it.createdAt), it.userId == me, it.photo,
    )
}

/** Voegt nieuwe berichten in (per id, de nieuwste versie telt), op id gesorteerd, hooguit [max]. */
fun List<ApiChatMessage>.mergeChat(incoming: List<ApiChatMessage>, max: Int = 500): List<ApiChatMessage> =
    (this + incoming).associateBy { it.id }.values.sortedBy { it.id }.takeLast(max)

/** De andere deelnemer van een privébericht. */
fun directPartnerId(message: ApiChatMessage, me: Long): Long? =
    if (message.userId == me) message.recipientId else message.userId
