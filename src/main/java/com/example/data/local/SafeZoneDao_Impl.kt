/*
 * Implements the SafeZoneDao queries on the safe_zones table through Room's connection helpers.
 * Both insert methods share one prepared adapter, so a single zone and a list bind their columns
 * the same way, and each write runs in its own suspending transaction on a write connection.
 * getAllSafeZones returns a Flow that runs its query again whenever Room reports a change to
 * safe_zones, so any insert or delete here makes collectors receive a fresh list. Rows are mapped
 * back by looking up column names, and every statement is closed in a finally block.
 */
package com.example.data.local

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.example.data.model.SafeZone
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Suppress("UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION")
public class SafeZoneDao_Impl(
  private val __db: RoomDatabase,
) : SafeZoneDao {
  /**
   * One adapter serves both insert methods. Because of OR REPLACE, an insert that conflicts with a
   * key of an existing row deletes that row and writes the new one, so it never fails on a
   * duplicate.
   */
  private val insertAdapterOfSafeZone: EntityInsertAdapter<SafeZone> = object :
      EntityInsertAdapter<SafeZone>() {
    protected override fun createQuery(): String =
        "INSERT OR REPLACE INTO `safe_zones` (`id`,`name`,`address`,`latitude`,`longitude`,`radiusMeters`,`iconType`) VALUES (?,?,?,?,?,?,?)"

    // Bind positions are 1-based and must follow the column order in createQuery. radiusMeters is
    // a Float widened to Double for SQLite, then narrowed again on read: 150f is stored as 150.0
    // and comes back as 150f.
    protected override fun bind(statement: SQLiteStatement, entity: SafeZone) {
      statement.bindText(1, entity.id)
      statement.bindText(2, entity.name)
      statement.bindText(3, entity.address)
      statement.bindDouble(4, entity.latitude)
      statement.bindDouble(5, entity.longitude)
      statement.bindDouble(6, entity.radiusMeters.toDouble())
      statement.bindText(7, entity.iconType)
    }
  }

  /**
   * The flags ask for a write connection (not read-only) inside a transaction, so the insert
   * commits as a unit.
   */
  public override suspend fun insertSafeZone(safeZone: SafeZone): Unit = performSuspending(__db, false, true) { _connection ->
    insertAdapterOfSafeZone.insert(_connection, safeZone)
  }

  /**
   * All zones of the list go into the one transaction. A failure on any row throws out of the
   * block, so no row of the list is committed. An empty list writes nothing.
   */
  public override suspend fun insertSafeZones(safeZones: List<SafeZone>): Unit = performSuspending(__db, false, true) { _connection ->
    insertAdapterOfSafeZone.insert(_connection, safeZones)
  }

  /**
   * safe_zones has no timestamp column; the row id grows with every insert (a replaced zone gets a
   * new one), so the newest zones come first.
   */
  public override fun getAllSafeZones(): Flow<List<SafeZone>> {
    val _sql: String = "SELECT * FROM safe_zones ORDER BY rowid DESC"
    // The table name tells Room which invalidations re-run this block. The false flag runs the
    // read outside a transaction.
    return createFlow(__db, false, arrayOf("safe_zones")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // With SELECT * the column positions aren't fixed, so each index is looked up by name, and
        // a missing column throws instead of reading a wrong one.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfAddress: Int = getColumnIndexOrThrow(_stmt, "address")
        val _columnIndexOfLatitude: Int = getColumnIndexOrThrow(_stmt, "latitude")
        val _columnIndexOfLongitude: Int = getColumnIndexOrThrow(_stmt, "longitude")
        val _columnIndexOfRadiusMeters: Int = getColumnIndexOrThrow(_stmt, "radiusMeters")
        val _columnIndexOfIconType: Int = getColumnIndexOrThrow(_stmt, "iconType")
        val _result: MutableList<SafeZone> = mutableListOf()
        // step() is true once per row. An empty table leaves the loop at once and emits an empty
        // list.
        while (_stmt.step()) {
          _result.add(SafeZone(
            _stmt.getText(_columnIndexOfId),
            _stmt.getText(_columnIndexOfName),
            _stmt.getText(_columnIndexOfAddress),
            _stmt.getDouble(_columnIndexOfLatitude),
            _stmt.getDouble(_columnIndexOfLongitude),
            _stmt.getDouble(_columnIndexOfRadiusMeters).toFloat(),
            _stmt.getText(_columnIndexOfIconType),
          ))
        }
        // The list is the block's value and becomes the Flow's emitted item.
        _result
      } finally {
        // Closing in finally frees the statement even when a column lookup or read throws.
        _stmt.close()
      }
    }
  }

  /**
   * An id with no matching row deletes nothing and raises no error.
   */
  public override suspend fun deleteSafeZone(id: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM safe_zones WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      _stmt.bindText(1, id)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public companion object {
    /**
     * Empty, since every column maps straight to text or double without a type converter.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
