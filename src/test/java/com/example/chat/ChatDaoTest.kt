/*
 * Checks ChatDao's private-message query on an in-memory Room database holding four messages.
 * allowMainThreadQueries lets the queries run directly inside runBlocking, and the database is
 * closed at the end.
 */
package com.example.chat

import android.content.Context
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.data.local.AppDatabase
import com.example.data.model.ChatMessage
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith

/** The chat messages as the app's Room database keeps them. */
@RunWith(AndroidJUnit4::class)
class ChatDaoTest {
    private val db = Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext<Context>(), AppDatabase::class.java)
        .allowMainThreadQueries().build()
    private val dao = db.chatDao()

    @Test
    fun aMembersPrivateMessagesAreThoseSentByOrToThemWhoeverTheOtherIs() = runBlocking {
        dao.insertMessages(listOf(
            ChatMessage("1", "member_bob", "Bob", null, "Iedereen", 1),
            ChatMessage("2", "member_bob", "Bob", "member_cy", "Aan Cy", 2),
            ChatMessage("3", "user_self", "Ada", "member_bob", "Aan Bob", 3),
            ChatMessage("4", "member_cy", "Cy", "user_self", "Aan Ada", 4)
        ))
        // For member_bob, message 2 (Bob to Cy) and message 3 (Ada to Bob) match. Message 1 has no
        // recipient, and message 4 does not involve Bob.
        assertEquals(listOf("2", "3"), dao.getPrivateMessages("member_bob").first().map { it.id })
        db.close()
    }
}
