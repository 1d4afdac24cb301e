package com.example.data.local

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.example.data.model.ParentalControl
import javax.`annotation`.processing.Generated
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

@Generated(value = ["androidx.room.RoomProcessor"])
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class ParentalDao_Impl(
  __db: RoomDatabase,
) : ParentalDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfParentalControl: EntityInsertAdapter<ParentalControl>
  init {
    this.__db = __db
    this.__insertAdapterOfParentalControl = object : EntityInsertAdapter<ParentalControl>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `parental_controls` (`childId`,`isLocationLocked`,`curfewTime`,`speedLimitKmh`,`lowBatteryAlert`,`geofenceAlertsEnabled`,`screenTimeLimitMinutes`) VALUES (?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: ParentalControl) {
        statement.bindText(1, entity.childId)
        val _tmp: Int = if (entity.isLocationLocked) 1 else 0
        statement.bindLong(2, _tmp.toLong())
        statement.bindText(3, entity.curfewTime)
        statement.bindLong(4, entity.speedLimitKmh.toLong())
        val _tmp_1: Int = if (entity.lowBatteryAlert) 1 else 0
        statement.bindLong(5, _tmp_1.toLong())
        val _tmp_2: Int = if (entity.geofenceAlertsEnabled) 1 else 0
        statement.bindLong(6, _tmp_2.toLong())
        statement.bindLong(7, entity.screenTimeLimitMinutes.toLong())
      }
    }
  }

  public override suspend fun saveControl(control: ParentalControl): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfParentalControl.insert(_connection, control)
  }

  public override fun getControlForChild(childId: String): Flow<ParentalControl?> {
    val _sql: String = "SELECT * FROM parental_controls WHERE childId = ? LIMIT 1"
    return createFlow(__db, false, arrayOf("parental_controls")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, childId)
        val _columnIndexOfChildId: Int = getColumnIndexOrThrow(_stmt, "childId")
        val _columnIndexOfIsLocationLocked: Int = getColumnIndexOrThrow(_stmt, "isLocationLocked")
        val _columnIndexOfCurfewTime: Int = getColumnIndexOrThrow(_stmt, "curfewTime")
        val _columnIndexOfSpeedLimitKmh: Int = getColumnIndexOrThrow(_stmt, "speedLimitKmh")
        val _columnIndexOfLowBatteryAlert: Int = getColumnIndexOrThrow(_stmt, "lowBatteryAlert")
        val _columnIndexOfGeofenceAlertsEnabled: Int = getColumnIndexOrThrow(_stmt, "geofenceAlertsEnabled")
        val _columnIndexOfScreenTimeLimitMinutes: Int = getColumnIndexOrThrow(_stmt, "screenTimeLimitMinutes")
        val _result: ParentalControl?
        if (_stmt.step()) {
          val _tmpChildId: String
          _tmpChildId = _stmt.getText(_columnIndexOfChildId)
          val _tmpIsLocationLocked: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsLocationLocked).toInt()
          _tmpIsLocationLocked = _tmp != 0
          val _tmpCurfewTime: String
          _tmpCurfewTime = _stmt.getText(_columnIndexOfCurfewTime)
          val _tmpSpeedLimitKmh: Int
          _tmpSpeedLimitKmh = _stmt.getLong(_columnIndexOfSpeedLimitKmh).toInt()
          val _tmpLowBatteryAlert: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfLowBatteryAlert).toInt()
          _tmpLowBatteryAlert = _tmp_1 != 0
          val _tmpGeofenceAlertsEnabled: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfGeofenceAlertsEnabled).toInt()
          _tmpGeofenceAlertsEnabled = _tmp_2 != 0
          val _tmpScreenTimeLimitMinutes: Int
          _tmpScreenTimeLimitMinutes = _stmt.getLong(_columnIndexOfScreenTimeLimitMinutes).toInt()
          _result = ParentalControl(
            childId = _tmpChildId,
            isLocationLocked = _tmpIsLocationLocked,
            curfewTime = _tmpCurfewTime,
            speedLimitKmh = _tmpSpeedLimitKmh,
            lowBatteryAlert = _tmpLowBatteryAlert,
            geofenceAlertsEnabled = _tmpGeofenceAlertsEnabled,
            screenTimeLimitMinutes = _tmpScreenTimeLimitMinutes,
          )
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun getAllControls(): Flow<List<ParentalControl>> {
    val _sql: String = "SELECT * FROM parental_controls"
    return createFlow(__db, false, arrayOf("parental_controls")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfChildId: Int = getColumnIndexOrThrow(_stmt, "childId")
        val _columnIndexOfIsLocationLocked: Int = getColumnIndexOrThrow(_stmt, "isLocationLocked")
        val _columnIndexOfCurfewTime: Int = getColumnIndexOrThrow(_stmt, "curfewTime")
        val _columnIndexOfSpeedLimitKmh: Int = getColumnIndexOrThrow(_stmt, "speedLimitKmh")
        val _columnIndexOfLowBatteryAlert: Int = getColumnIndexOrThrow(_stmt, "lowBatteryAlert")
        val _columnIndexOfGeofenceAlertsEnabled: Int = getColumnIndexOrThrow(_stmt, "geofenceAlertsEnabled")
        val _columnIndexOfScreenTimeLimitMinutes: Int = getColumnIndexOrThrow(_stmt, "screenTimeLimitMinutes")
        val _result: MutableList<ParentalControl> = mutableListOf()
        while (_stmt.step()) {
          val _item: ParentalControl
          val _tmpChildId: String
          _tmpChildId = _stmt.getText(_columnIndexOfChildId)
          val _tmpIsLocationLocked: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsLocationLocked).toInt()
          _tmpIsLocationLocked = _tmp != 0
          val _tmpCurfewTime: String
          _tmpCurfewTime = _stmt.getText(_columnIndexOfCurfewTime)
          val _tmpSpeedLimitKmh: Int
          _tmpSpeedLimitKmh = _stmt.getLong(_columnIndexOfSpeedLimitKmh).toInt()
          val _tmpLowBatteryAlert: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfLowBatteryAlert).toInt()
          _tmpLowBatteryAlert = _tmp_1 != 0
          val _tmpGeofenceAlertsEnabled: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfGeofenceAlertsEnabled).toInt()
          _tmpGeofenceAlertsEnabled = _tmp_2 != 0
          val _tmpScreenTimeLimitMinutes: Int
          _tmpScreenTimeLimitMinutes = _stmt.getLong(_columnIndexOfScreenTimeLimitMinutes).toInt()
          _item = ParentalControl(
            childId = _tmpChildId,
            isLocationLocked = _tmpIsLocationLocked,
            curfewTime = _tmpCurfewTime,
            speedLimitKmh = _tmpSpeedLimitKmh,
            lowBatteryAlert = _tmpLowBatteryAlert,
            geofenceAlertsEnabled = _tmpGeofenceAlertsEnabled,
            screenTimeLimitMinutes = _tmpScreenTimeLimitMinutes,
          )
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
