/*
 * Reads and writes chat messages, split by whether recipientId is null. The reads return Flows
 * that emit again whenever chat_messages changes.
 */
package com.example.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.example.data.model.ChatMessage
import kotlinx.coroutines.flow.Flow

@Dao
interface ChatDao {
    /**
     * A NULL recipient marks a message sent to everyone. Results come out oldest first.
     */
    @Query("SELECT * FROM chat_messages WHERE recipientId IS NULL ORDER BY timestamp ASC")
    fun getGeneralMessages(): Flow<List<ChatMessage>>

    /**
     * Returns every private message a member sent or received. For example, a message from A to B
     * shows up for both A and B. General messages sent by the member are excluded by the IS NOT
     * NULL check.
     */
    @Query("SELECT * FROM chat_messages WHERE (senderId = :memberId AND recipientId IS NOT NULL) OR recipientId = :memberId ORDER BY timestamp ASC")
    fun getPrivateMessages(memberId: String): Flow<List<ChatMessage>>

    /**
     * REPLACE means a message whose id already exists overwrites the stored row instead of
     * failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertMessage(message: ChatMessage)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertMessages(messages: List<ChatMessage>)
}
