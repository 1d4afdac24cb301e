package com.example.data.local

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.example.data.model.SosAlert
import javax.`annotation`.processing.Generated
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

@Generated(value = ["androidx.room.RoomProcessor"])
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class SosDao_Impl(
  __db: RoomDatabase,
) : SosDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfSosAlert: EntityInsertAdapter<SosAlert>
  init {
    this.__db = __db
    this.__insertAdapterOfSosAlert = object : EntityInsertAdapter<SosAlert>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `sos_alerts` (`id`,`senderId`,`senderName`,`latitude`,`longitude`,`address`,`batteryLevel`,`timestamp`,`isActive`) VALUES (?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: SosAlert) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.senderId)
        statement.bindText(3, entity.senderName)
        statement.bindDouble(4, entity.latitude)
        statement.bindDouble(5, entity.longitude)
        statement.bindText(6, entity.address)
        statement.bindLong(7, entity.batteryLevel.toLong())
        statement.bindLong(8, entity.timestamp)
        val _tmp: Int = if (entity.isActive) 1 else 0
        statement.bindLong(9, _tmp.toLong())
      }
    }
  }

  public override suspend fun insertAlert(alert: SosAlert): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfSosAlert.insert(_connection, alert)
  }

  public override fun getAllAlerts(): Flow<List<SosAlert>> {
    val _sql: String = "SELECT * FROM sos_alerts ORDER BY timestamp DESC"
    return createFlow(__db, false, arrayOf("sos_alerts")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfSenderId: Int = getColumnIndexOrThrow(_stmt, "senderId")
        val _columnIndexOfSenderName: Int = getColumnIndexOrThrow(_stmt, "senderName")
        val _columnIndexOfLatitude: Int = getColumnIndexOrThrow(_stmt, "latitude")
        val _columnIndexOfLongitude: Int = getColumnIndexOrThrow(_stmt, "longitude")
        val _columnIndexOfAddress: Int = getColumnIndexOrThrow(_stmt, "address")
        val _columnIndexOfBatteryLevel: Int = getColumnIndexOrThrow(_stmt, "batteryLevel")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _columnIndexOfIsActive: Int = getColumnIndexOrThrow(_stmt, "isActive")
        val _result: MutableList<SosAlert> = mutableListOf()
        while (_stmt.step()) {
          val _item: SosAlert
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpSenderId: String
          _tmpSenderId = _stmt.getText(_columnIndexOfSenderId)
          val _tmpSenderName: String
          _tmpSenderName = _stmt.getText(_columnIndexOfSenderName)
          val _tmpLatitude: Double
          _tmpLatitude = _stmt.getDouble(_columnIndexOfLatitude)
          val _tmpLongitude: Double
          _tmpLongitude = _stmt.getDouble(_columnIndexOfLongitude)
          val _tmpAddress: String
          _tmpAddress = _stmt.getText(_columnIndexOfAddress)
          val _tmpBatteryLevel: Int
          _tmpBatteryLevel = _stmt.getLong(_columnIndexOfBatteryLevel).toInt()
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          val _tmpIsActive: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsActive).toInt()
          _tmpIsActive = _tmp != 0
          _item = SosAlert(
            id = _tmpId,
            senderId = _tmpSenderId,
            senderName = _tmpSenderName,
            latitude = _tmpLatitude,
            longitude = _tmpLongitude,
            address = _tmpAddress,
            batteryLevel = _tmpBatteryLevel,
            timestamp = _tmpTimestamp,
            isActive = _tmpIsActive,
          )
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun getActiveSos(): Flow<SosAlert?> {
    val _sql: String = "SELECT * FROM sos_alerts WHERE isActive = 1 ORDER BY timestamp DESC LIMIT 1"
    return createFlow(__db, false, arrayOf("sos_alerts")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfSenderId: Int = getColumnIndexOrThrow(_stmt, "senderId")
        val _columnIndexOfSenderName: Int = getColumnIndexOrThrow(_stmt, "senderName")
        val _columnIndexOfLatitude: Int = getColumnIndexOrThrow(_stmt, "latitude")
        val _columnIndexOfLongitude: Int = getColumnIndexOrThrow(_stmt, "longitude")
        val _columnIndexOfAddress: Int = getColumnIndexOrThrow(_stmt, "address")
        val _columnIndexOfBatteryLevel: Int = getColumnIndexOrThrow(_stmt, "batteryLevel")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _columnIndexOfIsActive: Int = getColumnIndexOrThrow(_stmt, "isActive")
        val _result: SosAlert?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpSenderId: String
          _tmpSenderId = _stmt.getText(_columnIndexOfSenderId)
          val _tmpSenderName: String
          _tmpSenderName = _stmt.getText(_columnIndexOfSenderName)
          val _tmpLatitude: Double
          _tmpLatitude = _stmt.getDouble(_columnIndexOfLatitude)
          val _tmpLongitude: Double
          _tmpLongitude = _stmt.getDouble(_columnIndexOfLongitude)
          val _tmpAddress: String
          _tmpAddress = _stmt.getText(_columnIndexOfAddress)
          val _tmpBatteryLevel: Int
          _tmpBatteryLevel = _stmt.getLong(_columnIndexOfBatteryLevel).toInt()
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          val _tmpIsActive: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsActive).toInt()
          _tmpIsActive = _tmp != 0
          _result = SosAlert(
            id = _tmpId,
            senderId = _tmpSenderId,
            senderName = _tmpSenderName,
            latitude = _tmpLatitude,
            longitude = _tmpLongitude,
            address = _tmpAddress,
            batteryLevel = _tmpBatteryLevel,
            timestamp = _tmpTimestamp,
            isActive = _tmpIsActive,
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

  public override suspend fun resolveAlert(alertId: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE sos_alerts SET isActive = 0 WHERE id = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, alertId)
      _stmt.step()
    }
  }

  public override suspend fun resolveAllAlerts(): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE sos_alerts SET isActive = 0"
    _connection.prepare(_sql).use { _stmt ->
      _stmt.step()
    }
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
