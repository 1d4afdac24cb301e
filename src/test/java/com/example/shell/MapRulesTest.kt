/*
 * Calls the map's pure rule functions directly, with hand-built API records and a fixed clock, and
 * needs no UI or server. Each test pins one rule with concrete inputs: how mergeForMap combines
 * the own row, the family list, positions and alerts; how lastSeenLabel words a position's age;
 * how placeKey rounds whatever the locale; which alerts toFamilySos lets a user resolve; and when
 * avatarColorFor falls back.
 */
package com.example.shell

import com.example.data.model.Member
import com.example.data.model.MemberRole
import com.example.data.remote.ApiLocation
import com.example.data.remote.ApiMember
import com.example.data.remote.ApiSos
import com.example.ui.avatarColorFor
import com.example.ui.lastSeenLabel
import com.example.ui.mergeForMap
import com.example.ui.placeKey
import com.example.ui.toFamilySos
import java.time.LocalDateTime
import java.time.ZoneOffset
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The rules under the map: merging the members, last-seen texts, place keys, SOS rights. */
class MapRulesTest {
    /**
     * All ages in lastSeenLabel are measured from this fixed instant; loc's default timestamp is
     * two minutes before it.
     */
    private val now = LocalDateTime.of(2025, 3, 14, 12, 0).toInstant(ZoneOffset.UTC).toEpochMilli()
    private fun loc(userId: Long, lat: Double, lng: Double, at: String = "2025-03-14 11:58:00") =
        ApiLocation(userId, "Naam $userId", lat, lng, 5.0, 60, at)

    private fun self(lat: Double, lng: Double) = Member(
        "user_self", "Ada", MemberRole.HEAD_OF_FAMILY, "#2563EB", "A", "person", lat, lng, "Jouw huidige locatie", 90,
    )

    @Test
    fun mergeForMapShowsOwnRowAndOthersByUserIdAndLeavesOutWhatHasNoPlace() {
        val family = listOf(
            ApiMember(1, "Ada", "HEAD_OF_FAMILY", "ACTIVE"),
            ApiMember(2, "Bob", "PARENT", "ACTIVE", avatarColor = "#123456", avatarEmoji = "🦊", phone = "0612345678"),
        )
        val sos = listOf(ApiSos(9, 2, "Bob", 52.0, 4.0))
        // Caller is user 1: the own row comes from the self list and is not duplicated from user
        // 1's location, while user 2 becomes member_2 from its family entry, position and alert.
        val merged = mergeForMap(listOf(self(52.09, 5.12)), 1, family, listOf(loc(1, 52.09, 5.12), loc(2, 52.37, 4.89)), sos)
        assertEquals(listOf("user_self", "member_2"), merged.map { it.id })
        val bob = merged[1]
        // The member's emoji becomes avatarInitial, and the profile colour and phone are carried
        // over unchanged.
        assertEquals(listOf("Bob", "#123456", "🦊", "0612345678"), listOf(bob.name, bob.avatarColorHex, bob.avatarInitial, bob.phone))
        assertEquals(52.37, bob.latitude, 0.0)
        assertEquals(60, bob.batteryLevel)
        // The alert sent by user 2 marks Bob's row; the own row, with no alert of its own, stays
        // unmarked.
        assertTrue(bob.isSosActive)
        assertFalse(merged[0].isSosActive)
        // Without a fix the own row stays off the map.
        assertEquals(listOf("member_2"), mergeForMap(listOf(self(0.0, 0.0)), 1, family, listOf(loc(2, 52.37, 4.89)), sos).map { it.id })
        // The own alert marks the own marker.
        assertTrue(mergeForMap(listOf(self(52.09, 5.12)), 2, family, emptyList(), sos).single().isSosActive)
    }

    @Test
    fun lastSeenSaysHowLongAgoWithThePlace() {
        // Thirty seconds old reads "zojuist" and gets the place appended; with no place name
        // (null) nothing is appended.
        assertEquals("Laatst gezien zojuist · Utrecht", lastSeenLabel(loc(1, 0.0, 0.0, "2025-03-14 11:59:30"), "Utrecht", now))
        assertEquals("Laatst gezien 2 min geleden", lastSeenLabel(loc(1, 0.0, 0.0), null, now))
        // Three and a half hours shows as 3, so the hours are rounded down.
        assertEquals("Laatst gezien 3 uur geleden", lastSeenLabel(loc(1, 0.0, 0.0, "2025-03-14 08:30:00"), null, now))
        // Older than a day gives day-month and a time; only the minutes are pinned, leaving the
        // hour free.
        assertTrue(lastSeenLabel(loc(1, 0.0, 0.0, "2025-03-12 08:30:00"), null, now).matches(Regex("Laatst gezien 12-03 \\d\\d:30")))
    }

    @Test
    fun placeKeyRoundsToAboutAHundredMetresInAnyLanguage() {
        // German formatting writes decimal commas, which must not leak into the key; the finally
        // block restores the default for the other tests.
        val before = Locale.getDefault()
        try {
            Locale.setDefault(Locale.GERMANY)
            // Three decimals: 52.09072 and 52.09068 both give 52.091, and 5.12143 and 5.12138 both
            // give 5.121, so the two points share a key.
            assertEquals("52.091,5.121", placeKey(52.09072, 5.12143))
            assertEquals(placeKey(52.09072, 5.12143), placeKey(52.09068, 5.12138))
        } finally {
            Locale.setDefault(before)
        }
    }

    @Test
    fun anAlertIsResolvedByItsSenderTheHeadOrAParent() {
        val alerts = listOf(ApiSos(1, 7, "Cas"), ApiSos(2, 8, "Dirk"))
        // User 7, a child, may resolve only the alert it sent, while user 9, as parent or head,
        // may resolve every alert.
        assertEquals(listOf(true, false), toFamilySos(alerts, 7, "CHILD").map { it.canResolve })
        assertEquals(listOf(true, true), toFamilySos(alerts, 9, "PARENT").map { it.canResolve })
        assertEquals(listOf(true, true), toFamilySos(alerts, 9, "HEAD_OF_FAMILY").map { it.canResolve })
    }

    @Test
    fun anAvatarColourTheMapCannotDrawGivesWayToTheUsersOwn() {
        assertEquals("#A1B2C3", avatarColorFor(3, "#A1B2C3"))
        // An empty or unreadable colour gives user 3 the same colour as having none at all.
        assertEquals(avatarColorFor(3, null), avatarColorFor(3, ""))
        assertEquals(avatarColorFor(3, null), avatarColorFor(3, "rood"))
    }
}
