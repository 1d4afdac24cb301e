/*
 * Checks the safe-zone DAO against an in-memory Room database created for each test instance, with
 * main-thread queries allowed so the test thread can call it directly. Reads take the first value
 * of the DAO's flow, which shows ordering by newest first, replacement on an existing id and
 * deletion by id.
 */
package com.example.shell

import android.content.Context
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.data.local.AppDatabase
import com.example.data.model.SafeZone
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith

/** The safe zones as the app's Room database keeps them. */
@RunWith(AndroidJUnit4::class)
class SafeZoneDaoTest {
    private val db = Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext<Context>(), AppDatabase::class.java)
        .allowMainThreadQueries().build()
    private val dao = db.safeZoneDao()

    private fun zone(id: String, name: String) = SafeZone(id, name, "Utrecht", 52.09, 5.12, 300f, "school")

    @Test
    fun zonesAreKeptNewestFirstReplacedByIdAndDeleted() = runBlocking {
        dao.insertSafeZone(zone("a", "Thuis"))
        dao.insertSafeZones(listOf(zone("b", "School"), zone("c", "Sport")))
        // Inserted a, then b and c, and read back as c, b, a: newest first.
        assertEquals(listOf("c", "b", "a"), dao.getAllSafeZones().first().map { it.id })
        dao.insertSafeZone(zone("a", "Oma"))
        // Re-inserting id a replaces the row rather than adding one, moves it to the front and
        // carries the new name.
        assertEquals(listOf(zone("a", "Oma"), zone("c", "Sport"), zone("b", "School")), dao.getAllSafeZones().first())
        dao.deleteSafeZone("c")
        assertEquals(listOf("a", "b"), dao.getAllSafeZones().first().map { it.id })
        db.close()
    }
}
