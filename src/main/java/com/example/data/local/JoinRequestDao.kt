/*
 * Declares Room access to join_requests: an observed newest-first list, single and batch
 * insert-or-replace, and delete by id.
 */
package com.example.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.example.data.model.JoinRequest
import kotlinx.coroutines.flow.Flow

@Dao
interface JoinRequestDao {
    /**
     * The Flow emits the list again after each write to join_requests.
     */
    @Query("SELECT * FROM join_requests ORDER BY requestedAt DESC")
    fun getAllRequests(): Flow<List<JoinRequest>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertRequest(request: JoinRequest)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertRequests(requests: List<JoinRequest>)

    /**
     * An id that matches no row deletes nothing and raises no error.
     */
    @Query("DELETE FROM join_requests WHERE id = :id")
    suspend fun deleteRequest(id: String)
}
