/*
 * Defines the Room database over six entity tables and hands out one shared instance per process,
 * built on the first getInstance call and reused after that. Callers reach each table only through
 * the six DAO accessors, which AppDatabase_Impl implements.
 */
package com.example.data.local

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.example.data.model.ChatMessage
import com.example.data.model.JoinRequest
import com.example.data.model.Member
import com.example.data.model.ParentalControl
import com.example.data.model.SafeZone
import com.example.data.model.SosAlert

/**
 * The version 3 here must equal the version passed to the open delegate in AppDatabase_Impl.
 * exportSchema = false means no schema file is written at build time.
 */
@Database(
    entities = [Member::class, ChatMessage::class, SafeZone::class, SosAlert::class, ParentalControl::class, JoinRequest::class],
    version = 3,
    exportSchema = false
)
abstract class AppDatabase : RoomDatabase() {
    abstract fun memberDao(): MemberDao
    abstract fun chatDao(): ChatDao
    abstract fun safeZoneDao(): SafeZoneDao
    abstract fun sosDao(): SosDao
    abstract fun parentalDao(): ParentalDao
    abstract fun joinRequestDao(): JoinRequestDao

    companion object {
        @Volatile
        private var INSTANCE: AppDatabase? = null

        fun getInstance(context: Context): AppDatabase {
            // The @Volatile read lets callers skip the lock once INSTANCE is set; inside it, a thread
            // that waited takes the instance the first one built.
            return INSTANCE ?: synchronized(this) {
                // Because synchronized is inline, this return leaves getInstance itself, so a
                // thread that waited on the lock never builds a second database.
                INSTANCE?.let { return it }
                // Passing the application context keeps the singleton from holding on to an
                // Activity. fallbackToDestructiveMigration makes Room drop and recreate every
                // table, losing all rows, when the stored version differs from 3 and no migration
                // covers the change.
                val instance = Room.databaseBuilder(
                    context.applicationContext,
                    AppDatabase::class.java,
                    "spotfam_database"
                )
                .fallbackToDestructiveMigration()
                .build()
                INSTANCE = instance
                instance
            }
        }
    }
}
