/*
 * Implements ChatDao on a Room database. Writes put ChatMessage rows into chat_messages through
 * one shared insert-or-replace adapter. The two reads return Flows that run their query again
 * whenever chat_messages changes. The adapter binds eight columns in a fixed order, and each read
 * maps rows back to ChatMessage the same way, so a new entity field must be added to the SQL, the
 * binder and both mappers. A message with a null recipientId counts as general; any message with a
 * recipient is private.
 */
package com.example.data.local

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.example.data.model.ChatMessage
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Suppress("UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION")
public class ChatDao_Impl(
  private val __db: RoomDatabase,
) : ChatDao {
  /**
   * One adapter serves both insert methods. When a new row clashes with an existing key, INSERT OR
   * REPLACE replaces the old row instead of failing.
   */
  private val insertAdapterOfChatMessage: EntityInsertAdapter<ChatMessage> = object :
      EntityInsertAdapter<ChatMessage>() {
    protected override fun createQuery(): String =
        "INSERT OR REPLACE INTO `chat_messages` (`id`,`senderId`,`senderName`,`recipientId`,`messageText`,`timestamp`,`messageType`,`isRead`) VALUES (?,?,?,?,?,?,?,?)"

    // Placeholder positions 1 to 8 must match the column list in createQuery. recipientId is the
    // only nullable field, and binding SQL NULL there is what makes a message general.
    protected override fun bind(statement: SQLiteStatement, entity: ChatMessage) {
      statement.bindText(1, entity.id)
      statement.bindText(2, entity.senderId)
      statement.bindText(3, entity.senderName)
      val _tmpRecipientId: String? = entity.recipientId
      if (_tmpRecipientId == null) {
        statement.bindNull(4)
      } else {
        statement.bindText(4, _tmpRecipientId)
      }
      statement.bindText(5, entity.messageText)
      statement.bindLong(6, entity.timestamp)
      statement.bindText(7, entity.messageType)
      // The Boolean is stored as the integer 1 or 0; the readers treat any nonzero value as true.
      val _tmp: Int = if (entity.isRead) 1 else 0
      statement.bindLong(8, _tmp.toLong())
    }
  }

  /**
   * The block runs on a writable connection inside a transaction.
   */
  public override suspend fun insertMessage(message: ChatMessage): Unit = performSuspending(__db, false, true) { _connection ->
    insertAdapterOfChatMessage.insert(_connection, message)
  }

  /**
   * All messages go in within one transaction, so an exception rolls back the whole batch; an
   * empty list writes nothing.
   */
  public override suspend fun insertMessages(messages: List<ChatMessage>): Unit = performSuspending(__db, false, true) { _connection ->
    insertAdapterOfChatMessage.insert(_connection, messages)
  }

  public override fun getGeneralMessages(): Flow<List<ChatMessage>> {
    val _sql: String = "SELECT * FROM chat_messages WHERE recipientId IS NULL ORDER BY timestamp ASC"
    // Registers chat_messages as the observed table, so every write to it makes the Flow run the
    // query again and emit a fresh list.
    return createFlow(__db, false, arrayOf("chat_messages")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Column positions are looked up by name once, before the row loop; a missing column
        // throws here instead of giving wrong data.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfSenderId: Int = getColumnIndexOrThrow(_stmt, "senderId")
        val _columnIndexOfSenderName: Int = getColumnIndexOrThrow(_stmt, "senderName")
        val _columnIndexOfRecipientId: Int = getColumnIndexOrThrow(_stmt, "recipientId")
        val _columnIndexOfMessageText: Int = getColumnIndexOrThrow(_stmt, "messageText")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _columnIndexOfMessageType: Int = getColumnIndexOrThrow(_stmt, "messageType")
        val _columnIndexOfIsRead: Int = getColumnIndexOrThrow(_stmt, "isRead")
        val _result: MutableList<ChatMessage> = mutableListOf()
        // step() moves to the next row and returns false at the end, so no rows yields an empty
        // list, never null.
        while (_stmt.step()) {
          val _item: ChatMessage
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpSenderId: String
          _tmpSenderId = _stmt.getText(_columnIndexOfSenderId)
          val _tmpSenderName: String
          _tmpSenderName = _stmt.getText(_columnIndexOfSenderName)
          val _tmpRecipientId: String?
          if (_stmt.isNull(_columnIndexOfRecipientId)) {
            _tmpRecipientId = null
          } else {
            _tmpRecipientId = _stmt.getText(_columnIndexOfRecipientId)
          }
          val _tmpMessageText: String
          _tmpMessageText = _stmt.getText(_columnIndexOfMessageText)
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          val _tmpMessageType: String
          _tmpMessageType = _stmt.getText(_columnIndexOfMessageType)
          val _tmpIsRead: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsRead).toInt()
          _tmpIsRead = _tmp != 0
          _item = ChatMessage(_tmpId,_tmpSenderId,_tmpSenderName,_tmpRecipientId,_tmpMessageText,_tmpTimestamp,_tmpMessageType,_tmpIsRead)
          _result.add(_item)
        }
        _result
      } finally {
        // Closing in finally releases the statement even when a row fails to map.
        _stmt.close()
      }
    }
  }

  public override fun getPrivateMessages(memberId: String): Flow<List<ChatMessage>> {
    // Matches every private message sent by or to the member, whoever the other side is.
    val _sql: String = "SELECT * FROM chat_messages WHERE (senderId = ? AND recipientId IS NOT NULL) OR recipientId = ? ORDER BY timestamp ASC"
    return createFlow(__db, false, arrayOf("chat_messages")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Both placeholders get the same memberId. For a message from A to B, A matches through
        // the sender clause and B through the recipient clause. A general message sent by A has a
        // null recipient and is kept out by the IS NOT NULL guard.
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, memberId)
        _argIndex = 2
        _stmt.bindText(_argIndex, memberId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfSenderId: Int = getColumnIndexOrThrow(_stmt, "senderId")
        val _columnIndexOfSenderName: Int = getColumnIndexOrThrow(_stmt, "senderName")
        val _columnIndexOfRecipientId: Int = getColumnIndexOrThrow(_stmt, "recipientId")
        val _columnIndexOfMessageText: Int = getColumnIndexOrThrow(_stmt, "messageText")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _columnIndexOfMessageType: Int = getColumnIndexOrThrow(_stmt, "messageType")
        val _columnIndexOfIsRead: Int = getColumnIndexOrThrow(_stmt, "isRead")
        val _result: MutableList<ChatMessage> = mutableListOf()
        while (_stmt.step()) {
          val _item: ChatMessage
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpSenderId: String
          _tmpSenderId = _stmt.getText(_columnIndexOfSenderId)
          val _tmpSenderName: String
          _tmpSenderName = _stmt.getText(_columnIndexOfSenderName)
          val _tmpRecipientId: String?
          if (_stmt.isNull(_columnIndexOfRecipientId)) {
            _tmpRecipientId = null
          } else {
            _tmpRecipientId = _stmt.getText(_columnIndexOfRecipientId)
          }
          val _tmpMessageText: String
          _tmpMessageText = _stmt.getText(_columnIndexOfMessageText)
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          val _tmpMessageType: String
          _tmpMessageType = _stmt.getText(_columnIndexOfMessageType)
          val _tmpIsRead: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsRead).toInt()
          _tmpIsRead = _tmp != 0
          _item = ChatMessage(_tmpId,_tmpSenderId,_tmpSenderName,_tmpRecipientId,_tmpMessageText,_tmpTimestamp,_tmpMessageType,_tmpIsRead)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns an empty list because no type converters are needed: the Boolean column is converted
   * inline.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
