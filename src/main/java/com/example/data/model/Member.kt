/*
 * Immutable snapshot of one member: identity, avatar, coordinates, battery, sharing and privacy
 * settings, SOS flag and status. Defaults describe an online, location-sharing, non-head, active
 * member with zero speed; lastSeenMillis defaults to construction time, and copy() keeps it unless
 * overridden.
 */
package com.example.data.model

data class Member(
    val id: String,
    val name: String,
    val role: MemberRole,
    val avatarColorHex: String,
    val avatarInitial: String,
    val avatarIcon: String,
    val latitude: Double,
    val longitude: Double,
    val locationName: String,
    val batteryLevel: Int,
    val isCharging: Boolean = false,
    val isOnline: Boolean = true,
    val isSharingLocation: Boolean = true,
    val privacyLevel: PrivacyLevel = PrivacyLevel.EVERYONE,
    val isChildManaged: Boolean = false,
    val speedKmh: Float = 0f,
    val lastSeenMillis: Long = System.currentTimeMillis(),
    val isSosActive: Boolean = false,
    val phone: String = "",
    val isFamilyHead: Boolean = false,
    val status: MemberStatus = MemberStatus.ACTIVE
)
