/*
 * Room data access for safe_zones: observing all zones newest first, upserting one or many, and
 * deleting by id.
 */
package com.example.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.example.data.model.SafeZone
import kotlinx.coroutines.flow.Flow

@Dao
interface SafeZoneDao {
    @Query("SELECT * FROM safe_zones ORDER BY timestamp DESC")
    fun getAllSafeZones(): Flow<List<SafeZone>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertSafeZone(safeZone: SafeZone)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertSafeZones(safeZones: List<SafeZone>)

    /**
     * Deleting an unknown id changes no rows and raises no error.
     */
    @Query("DELETE FROM safe_zones WHERE id = :id")
    suspend fun deleteSafeZone(id: String)
}
