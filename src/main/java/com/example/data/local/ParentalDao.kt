/*
 * Declares Room access to parental_controls: observe all controls, observe one child's control,
 * and save with replace on conflict.
 */
package com.example.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.example.data.model.ParentalControl
import kotlinx.coroutines.flow.Flow

@Dao
interface ParentalDao {
    @Query("SELECT * FROM parental_controls")
    fun getAllControls(): Flow<List<ParentalControl>>

    /**
     * LIMIT 1 returns at most one row per child; the Flow emits null when none exists.
     */
    @Query("SELECT * FROM parental_controls WHERE childId = :childId LIMIT 1")
    fun getControlForChild(childId: String): Flow<ParentalControl?>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun saveControl(control: ParentalControl)
}
