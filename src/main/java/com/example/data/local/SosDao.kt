/*
 * Room data access for sos_alerts: upserting alerts, observing all of them newest first, observing
 * the newest active one, and resolving alerts by clearing isActive.
 */
package com.example.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.example.data.model.SosAlert
import kotlinx.coroutines.flow.Flow

@Dao
interface SosDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAlert(alert: SosAlert)

    @Query("SELECT * FROM sos_alerts ORDER BY timestamp DESC")
    fun getAllAlerts(): Flow<List<SosAlert>>

    /**
     * Emits null when nothing is active; among several active alerts, only the one with the latest
     * timestamp is emitted.
     */
    @Query("SELECT * FROM sos_alerts WHERE isActive = 1 ORDER BY timestamp DESC LIMIT 1")
    fun getActiveSos(): Flow<SosAlert?>

    @Query("UPDATE sos_alerts SET isActive = 0 WHERE id = :alertId")
    suspend fun resolveAlert(alertId: String)

    @Query("UPDATE sos_alerts SET isActive = 0")
    suspend fun resolveAllAlerts()
}
