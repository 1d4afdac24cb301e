/*
 * Declares Room access to the members table. Reads come as observed Flows or as one-shot suspend
 * lookups. Several targeted updates act only on the row flagged isSelf, the current user. Inserts
 * replace on key conflict, and there are also full-entity update and delete by id.
 */
package com.example.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.example.data.model.Member
import com.example.data.model.PrivacyLevel
import kotlinx.coroutines.flow.Flow

@Dao
interface MemberDao {
    /**
     * The self row sorts first, then other members from newest createdAt to oldest.
     */
    @Query("SELECT * FROM members ORDER BY isSelf DESC, createdAt DESC")
    fun getAllMembers(): Flow<List<Member>>

    /**
     * Emits null while no member has this id, and emits again when the table changes.
     */
    @Query("SELECT * FROM members WHERE id = :id")
    fun getMemberById(id: String): Flow<Member?>

    /**
     * Reads once with no observation; returns null for an unknown id.
     */
    @Query("SELECT * FROM members WHERE id = :id")
    suspend fun getMemberSync(id: String): Member?

    @Query("SELECT COUNT(*) FROM members WHERE isSelf = 0")
    fun getMemberCount(): Flow<Int>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertMember(member: Member)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertMembers(members: List<Member>)

    /**
     * Matches the row by primary key; an entity with no stored row changes nothing.
     */
    @Update
    suspend fun updateMember(member: Member)

    /**
     * Changes only rows with isSelf = 1; when no self row exists, nothing happens.
     */
    @Query("UPDATE members SET privacyLevel = :privacyLevel WHERE isSelf = 1")
    suspend fun updateSelfPrivacyLevel(privacyLevel: PrivacyLevel)

    @Query("UPDATE members SET isLocationSharingEnabled = :isSharing WHERE isSelf = 1")
    suspend fun updateSelfLocationSharing(isSharing: Boolean)

    /**
     * Writes coordinates, place name and timestamp in one statement, so they are never stored
     * half-updated.
     */
    @Query("UPDATE members SET latitude = :lat, longitude = :lng, currentLocationName = :locName, lastLocationUpdateAt = :time WHERE isSelf = 1")
    suspend fun updateSelfLocation(lat: Double, lng: Double, locName: String, time: Long)

    /**
     * Addresses any member by id, not only the self row.
     */
    @Query("UPDATE members SET sosActive = :isActive WHERE id = :memberId")
    suspend fun setSosStatus(memberId: String, isActive: Boolean)

    @Query("DELETE FROM members WHERE id = :id")
    suspend fun deleteMember(id: String)
}
