/*
 * Implements JoinRequestDao on a Room database for the join_requests table. Inserts use one shared
 * insert-or-replace adapter and run in a transaction. getAllRequests returns a Flow that reruns
 * after writes and lists requests newest first. MemberRole is stored as its constant name through
 * two private converters, and those converters must stay in step with the enum. Reads and the
 * delete each prepare a statement and close it in finally.
 */
package com.example.data.local

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.example.data.model.JoinRequest
import com.example.data.model.MemberRole
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Suppress("UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION")
public class JoinRequestDao_Impl(
  private val __db: RoomDatabase,
) : JoinRequestDao {
  /**
   * Six placeholders in column order; a row with a clashing key replaces the existing one.
   */
  private val insertAdapterOfJoinRequest: EntityInsertAdapter<JoinRequest> = object :
      EntityInsertAdapter<JoinRequest>() {
    protected override fun createQuery(): String =
        "INSERT OR REPLACE INTO `join_requests` (`id`,`name`,`role`,`phone`,`requestedAt`,`message`) VALUES (?,?,?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: JoinRequest) {
      statement.bindText(1, entity.id)
      statement.bindText(2, entity.name)
      // The role is written as its enum name, for example PARENT becomes the text "PARENT", which
      // the reader turns back into the constant.
      statement.bindText(3, __MemberRole_enumToString(entity.role))
      statement.bindText(4, entity.phone)
      statement.bindLong(5, entity.requestedAt)
      statement.bindText(6, entity.message)
    }
  }

  public override suspend fun insertRequest(request: JoinRequest): Unit = performSuspending(__db, false, true) { _connection ->
    insertAdapterOfJoinRequest.insert(_connection, request)
  }

  /**
   * The whole list is inserted in one transaction, so a failure leaves none of it stored.
   */
  public override suspend fun insertRequests(requests: List<JoinRequest>): Unit = performSuspending(__db, false, true) { _connection ->
    insertAdapterOfJoinRequest.insert(_connection, requests)
  }

  public override fun getAllRequests(): Flow<List<JoinRequest>> {
    val _sql: String = "SELECT * FROM join_requests ORDER BY requestedAt DESC"
    // Emits again whenever join_requests changes; a larger requestedAt comes first.
    return createFlow(__db, false, arrayOf("join_requests")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfRole: Int = getColumnIndexOrThrow(_stmt, "role")
        val _columnIndexOfPhone: Int = getColumnIndexOrThrow(_stmt, "phone")
        val _columnIndexOfRequestedAt: Int = getColumnIndexOrThrow(_stmt, "requestedAt")
        val _columnIndexOfMessage: Int = getColumnIndexOrThrow(_stmt, "message")
        val _result: MutableList<JoinRequest> = mutableListOf()
        while (_stmt.step()) {
          val _item: JoinRequest
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpRole: MemberRole
          // A role text that is not one of the four known names throws, which fails that emission
          // of the Flow instead of skipping the row.
          _tmpRole = __MemberRole_stringToEnum(_stmt.getText(_columnIndexOfRole))
          val _tmpPhone: String
          _tmpPhone = _stmt.getText(_columnIndexOfPhone)
          val _tmpRequestedAt: Long
          _tmpRequestedAt = _stmt.getLong(_columnIndexOfRequestedAt)
          val _tmpMessage: String
          _tmpMessage = _stmt.getText(_columnIndexOfMessage)
          _item = JoinRequest(_tmpId,_tmpName,_tmpRole,_tmpPhone,_tmpRequestedAt,_tmpMessage)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Runs in a write transaction; step() executes the DELETE once, and a missing id affects no
   * rows.
   */
  public override suspend fun deleteRequest(id: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM join_requests WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, id)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * This when has no else branch, so adding a MemberRole constant will not compile until it is
   * handled here.
   */
  private fun __MemberRole_enumToString(_value: MemberRole): String = when (_value) {
    MemberRole.HEAD_OF_FAMILY -> "HEAD_OF_FAMILY"
    MemberRole.PARENT -> "PARENT"
    MemberRole.CHILD -> "CHILD"
    MemberRole.FRIEND -> "FRIEND"
  }

  /**
   * Matching is exact and case-sensitive, so renaming a constant makes rows stored under the old
   * name throw on read.
   */
  private fun __MemberRole_stringToEnum(_value: String): MemberRole = when (_value) {
    "HEAD_OF_FAMILY" -> MemberRole.HEAD_OF_FAMILY
    "PARENT" -> MemberRole.PARENT
    "CHILD" -> MemberRole.CHILD
    "FRIEND" -> MemberRole.FRIEND
    else -> throw IllegalArgumentException("Can't convert value to enum, unknown value: " + _value)
  }

  /**
   * Returns an empty list because the enum is converted by the private helpers, not by a
   * registered converter.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
