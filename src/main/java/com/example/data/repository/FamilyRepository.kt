/*
 * Serves member and safe-zone data from the database's two DAOs, and most calls pass straight
 * through. The local user is kept as the Member row with id SELF_ID. ensureSelf must create or
 * refresh that row before the self-specific sharing and location updates can have a row to change.
 */
package com.example.data.repository

import com.example.data.local.AppDatabase
import com.example.data.local.MemberDao
import com.example.data.local.SafeZoneDao
import com.example.data.model.Member
import com.example.data.model.MemberRole
import com.example.data.model.SafeZone
import kotlinx.coroutines.flow.Flow

// Id of the local user's own Member row.
const val SELF_ID = "user_self"

class FamilyRepository(private val database: AppDatabase) {

    private val memberDao: MemberDao = database.memberDao()
    private val safeZoneDao: SafeZoneDao = database.safeZoneDao()

    // --- Members ---
    
    fun getAllMembers(): Flow<List<Member>> = memberDao.getAllMembers()

    /**
     * Reads the current self row, or builds a new one with a 0.0/0.0 placeholder position, then
     * overwrites only the profile fields and battery level. A stored location and sharing flag
     * survive every call.
     */
    suspend fun ensureSelf(name: String, role: MemberRole, batteryLevel: Int, avatarColor: String, avatarLabel: String) {
        val existingSelf = memberDao.getMemberSync(SELF_ID)
        val updated = (
            existingSelf ?: Member(
                id = SELF_ID,
                name = name,
                role = role,
                avatarColorHex = avatarColor,
                avatarInitial = avatarLabel,
                avatarIcon = "person",
                latitude = 0.0,
                longitude = 0.0,
                locationName = "Locatie nog onbekend",
                batteryLevel = batteryLevel,
            )
        ).copy(
            name = name,
            role = role,
            avatarColorHex = avatarColor,
            avatarInitial = avatarLabel,
            batteryLevel = batteryLevel,
            isFamilyHead = role == MemberRole.HEAD_OF_FAMILY,
        )
        memberDao.insertMember(updated)
    }

    /**
     * With no self row yet, sharing is reported as on.
     */
    suspend fun isSelfSharing(): Boolean = memberDao.getMemberSync(SELF_ID)?.isSharingLocation ?: true

    suspend fun updateLocationSharing(isSharing: Boolean) {
        memberDao.updateSelfLocationSharing(isSharing)
    }

    suspend fun updateSelfLocation(lat: Double, lng: Double, locationName: String) {
        // Stamps the update with the current wall-clock time in epoch milliseconds.
        memberDao.updateSelfLocation(lat, lng, locationName, System.currentTimeMillis())
    }

    // --- Safe Zones ---
    fun getAllSafeZones(): Flow<List<SafeZone>> = safeZoneDao.getAllSafeZones()

    suspend fun addSafeZone(zone: SafeZone) {
        safeZoneDao.insertSafeZone(zone)
    }

    suspend fun deleteSafeZone(id: String) {
        safeZoneDao.deleteSafeZone(id)
    }
}
