/*
 * Stores and reads member rows in the SQLite table `members` through a Room database, turning each
 * row into a Member and back. Writes go through two reusable statement adapters (insert-or-replace
 * and update-by-id) or through UPDATE and DELETE statements bound by hand, and each one runs
 * through performSuspending as a suspending write on a database connection. Reads either return a
 * Flow that Room queries again whenever the members table changes, or do a single suspending
 * lookup. The three enum columns are stored as constant names and the two boolean-style directions
 * are stored as 0/1 integers, so the write converters and the read converters at the end of the
 * class must agree exactly, or reads throw.
 */
package com.example.data.local

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import com.example.data.model.Member
import com.example.data.model.MemberRole
import com.example.data.model.MemberStatus
import com.example.data.model.PrivacyLevel
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL")
public class MemberDao_Impl(
  __db: RoomDatabase,
) : MemberDao {
  /**
   * The database that every statement and Flow here runs against; it is set once in init and
   * shared by both adapters and all queries.
   */
  private val __db: RoomDatabase

  /**
   * Holds the 21-column INSERT OR REPLACE text and the logic that binds a Member to it; both
   * insertMember and insertMembers reuse it.
   */
  private val __insertAdapterOfMember: EntityInsertAdapter<Member>

  /**
   * Holds the UPDATE OR ABORT text, which matches a row by id, and the logic that binds a Member
   * to it; only updateMember uses it.
   */
  private val __updateAdapterOfMember: EntityDeleteOrUpdateAdapter<Member>
  /**
   * The adapter objects carry only SQL text and binding code; they get a connection only when
   * insert or handle is called, so building them here does no database work.
   */
  init {
    this.__db = __db
    this.__insertAdapterOfMember = object : EntityInsertAdapter<Member>() {
      // With OR REPLACE, a row that breaks a uniqueness constraint, such as one with the same id,
      // is deleted and the new row is written in its place, so inserting an already stored member
      // overwrites all 21 columns instead of failing.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `members` (`id`,`name`,`role`,`avatarColorHex`,`avatarInitial`,`avatarIcon`,`latitude`,`longitude`,`locationName`,`batteryLevel`,`isCharging`,`isOnline`,`isSharingLocation`,`privacyLevel`,`isChildManaged`,`speedKmh`,`lastSeenMillis`,`isSosActive`,`phone`,`isFamilyHead`,`status`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Parameter positions 1 to 21 follow the column list in the query exactly; adding, removing
      // or reordering a column means changing the list and every index here, in the update adapter
      // and in the column lookups of the readers.
      protected override fun bind(statement: SQLiteStatement, entity: Member) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.name)
        // Enums are written as their constant names, so renaming a constant changes the stored
        // text, and rows written earlier will then throw when read.
        statement.bindText(3, __MemberRole_enumToString(entity.role))
        statement.bindText(4, entity.avatarColorHex)
        statement.bindText(5, entity.avatarInitial)
        statement.bindText(6, entity.avatarIcon)
        statement.bindDouble(7, entity.latitude)
        statement.bindDouble(8, entity.longitude)
        statement.bindText(9, entity.locationName)
        // batteryLevel is an Int widened to Long for binding; readers narrow it back with toInt,
        // which is lossless for values that started as Int.
        statement.bindLong(10, entity.batteryLevel.toLong())
        // SQLite has no boolean type, so each flag is bound as 1 for true and 0 for false.
        val _tmp: Int = if (entity.isCharging) 1 else 0
        statement.bindLong(11, _tmp.toLong())
        val _tmp_1: Int = if (entity.isOnline) 1 else 0
        statement.bindLong(12, _tmp_1.toLong())
        val _tmp_2: Int = if (entity.isSharingLocation) 1 else 0
        statement.bindLong(13, _tmp_2.toLong())
        statement.bindText(14, __PrivacyLevel_enumToString(entity.privacyLevel))
        val _tmp_3: Int = if (entity.isChildManaged) 1 else 0
        statement.bindLong(15, _tmp_3.toLong())
        // speedKmh is a Float widened to Double for storage; widening is exact, so reading it back
        // with toFloat returns the same Float.
        statement.bindDouble(16, entity.speedKmh.toDouble())
        statement.bindLong(17, entity.lastSeenMillis)
        val _tmp_4: Int = if (entity.isSosActive) 1 else 0
        statement.bindLong(18, _tmp_4.toLong())
        statement.bindText(19, entity.phone)
        val _tmp_5: Int = if (entity.isFamilyHead) 1 else 0
        statement.bindLong(20, _tmp_5.toLong())
        // Status text written here is what the 'ACTIVE' filters in getAllMembers and
        // getMemberCount compare against.
        statement.bindText(21, __MemberStatus_enumToString(entity.status))
      }
    }
    this.__updateAdapterOfMember = object : EntityDeleteOrUpdateAdapter<Member>() {
      // With OR ABORT, an update that breaks a constraint has its changes for this statement
      // undone and raises an error, instead of skipping or replacing rows.
      protected override fun createQuery(): String =
          "UPDATE OR ABORT `members` SET `id` = ?,`name` = ?,`role` = ?,`avatarColorHex` = ?,`avatarInitial` = ?,`avatarIcon` = ?,`latitude` = ?,`longitude` = ?,`locationName` = ?,`batteryLevel` = ?,`isCharging` = ?,`isOnline` = ?,`isSharingLocation` = ?,`privacyLevel` = ?,`isChildManaged` = ?,`speedKmh` = ?,`lastSeenMillis` = ?,`isSosActive` = ?,`phone` = ?,`isFamilyHead` = ?,`status` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: Member) {
        // Positions 1 to 21 bind exactly as in the insert adapter, and position 22 feeds the WHERE
        // clause.
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.name)
        statement.bindText(3, __MemberRole_enumToString(entity.role))
        statement.bindText(4, entity.avatarColorHex)
        statement.bindText(5, entity.avatarInitial)
        statement.bindText(6, entity.avatarIcon)
        statement.bindDouble(7, entity.latitude)
        statement.bindDouble(8, entity.longitude)
        statement.bindText(9, entity.locationName)
        statement.bindLong(10, entity.batteryLevel.toLong())
        val _tmp: Int = if (entity.isCharging) 1 else 0
        statement.bindLong(11, _tmp.toLong())
        val _tmp_1: Int = if (entity.isOnline) 1 else 0
        statement.bindLong(12, _tmp_1.toLong())
        val _tmp_2: Int = if (entity.isSharingLocation) 1 else 0
        statement.bindLong(13, _tmp_2.toLong())
        statement.bindText(14, __PrivacyLevel_enumToString(entity.privacyLevel))
        val _tmp_3: Int = if (entity.isChildManaged) 1 else 0
        statement.bindLong(15, _tmp_3.toLong())
        statement.bindDouble(16, entity.speedKmh.toDouble())
        statement.bindLong(17, entity.lastSeenMillis)
        val _tmp_4: Int = if (entity.isSosActive) 1 else 0
        statement.bindLong(18, _tmp_4.toLong())
        statement.bindText(19, entity.phone)
        val _tmp_5: Int = if (entity.isFamilyHead) 1 else 0
        statement.bindLong(20, _tmp_5.toLong())
        statement.bindText(21, __MemberStatus_enumToString(entity.status))
        // Position 22 binds the entity's own id to the WHERE clause, and position 1 sets id to
        // that same value, so this update never changes an id. A member whose id is not stored
        // matches zero rows, and updateMember discards that count without an error.
        statement.bindText(22, entity.id)
      }
    }
  }

  /**
   * Writes the whole list through the insert-or-replace adapter; the flags (not read-only, in a
   * transaction) make the batch one transaction, so an exception on any row rolls back every row.
   * An empty list writes nothing.
   */
  public override suspend fun insertMembers(members: List<Member>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfMember.insert(_connection, members)
  }

  /**
   * Single-row form of insertMembers, with the same replace-on-conflict behaviour.
   */
  public override suspend fun insertMember(member: Member): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfMember.insert(_connection, member)
  }

  /**
   * Runs the update adapter for one member, matched only by id; see the adapter for what happens
   * when no row matches.
   */
  public override suspend fun updateMember(member: Member): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfMember.handle(_connection, member)
  }

  /**
   * Observes members whose status is ACTIVE, so PENDING_APPROVAL rows never appear. createFlow
   * runs the whole query again and emits a fresh list after each write to members through this
   * database, so every insert, update or delete in this class triggers a new emission.
   */
  public override fun getAllMembers(): Flow<List<Member>> {
    // The CASE gives each row a rank: 0 for a family head, 1 for the row with id 'user_self', and
    // 2 for everyone else, with ties sorted by name. Example: head "Zed", self "Yan", others "Bob"
    // and "Amy" come out as Zed, Yan, Amy, Bob. A self row that is also a family head gets rank 0,
    // because CASE stops at the first match.
    val _sql: String = "SELECT * FROM members WHERE status = 'ACTIVE' ORDER BY CASE WHEN isFamilyHead = 1 THEN 0 WHEN id = 'user_self' THEN 1 ELSE 2 END, name ASC"
    // false means the query does not run in a transaction, and the array names the tables whose
    // changes trigger a rerun.
    return createFlow(__db, false, arrayOf("members")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      // Closing the statement in finally releases it even when a column lookup or an enum
      // conversion throws.
      try {
        // Columns are found by name in the SELECT * result, so their order in the table does not
        // matter; a missing column throws here, before any row is read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfRole: Int = getColumnIndexOrThrow(_stmt, "role")
        val _columnIndexOfAvatarColorHex: Int = getColumnIndexOrThrow(_stmt, "avatarColorHex")
        val _columnIndexOfAvatarInitial: Int = getColumnIndexOrThrow(_stmt, "avatarInitial")
        val _columnIndexOfAvatarIcon: Int = getColumnIndexOrThrow(_stmt, "avatarIcon")
        val _columnIndexOfLatitude: Int = getColumnIndexOrThrow(_stmt, "latitude")
        val _columnIndexOfLongitude: Int = getColumnIndexOrThrow(_stmt, "longitude")
        val _columnIndexOfLocationName: Int = getColumnIndexOrThrow(_stmt, "locationName")
        val _columnIndexOfBatteryLevel: Int = getColumnIndexOrThrow(_stmt, "batteryLevel")
        val _columnIndexOfIsCharging: Int = getColumnIndexOrThrow(_stmt, "isCharging")
        val _columnIndexOfIsOnline: Int = getColumnIndexOrThrow(_stmt, "isOnline")
        val _columnIndexOfIsSharingLocation: Int = getColumnIndexOrThrow(_stmt, "isSharingLocation")
        val _columnIndexOfPrivacyLevel: Int = getColumnIndexOrThrow(_stmt, "privacyLevel")
        val _columnIndexOfIsChildManaged: Int = getColumnIndexOrThrow(_stmt, "isChildManaged")
        val _columnIndexOfSpeedKmh: Int = getColumnIndexOrThrow(_stmt, "speedKmh")
        val _columnIndexOfLastSeenMillis: Int = getColumnIndexOrThrow(_stmt, "lastSeenMillis")
        val _columnIndexOfIsSosActive: Int = getColumnIndexOrThrow(_stmt, "isSosActive")
        val _columnIndexOfPhone: Int = getColumnIndexOrThrow(_stmt, "phone")
        val _columnIndexOfIsFamilyHead: Int = getColumnIndexOrThrow(_stmt, "isFamilyHead")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        // Starts empty, so when no row matches, the Flow emits an empty list rather than null.
        val _result: MutableList<Member> = mutableListOf()
        // step moves to the next row and returns false after the last one, which ends the loop.
        while (_stmt.step()) {
          val _item: Member
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpRole: MemberRole
          // A role string that is not one of the four known names throws here, which fails this
          // run of the query; the exception reaches the Flow's collector instead of a list.
          _tmpRole = __MemberRole_stringToEnum(_stmt.getText(_columnIndexOfRole))
          val _tmpAvatarColorHex: String
          _tmpAvatarColorHex = _stmt.getText(_columnIndexOfAvatarColorHex)
          val _tmpAvatarInitial: String
          _tmpAvatarInitial = _stmt.getText(_columnIndexOfAvatarInitial)
          val _tmpAvatarIcon: String
          _tmpAvatarIcon = _stmt.getText(_columnIndexOfAvatarIcon)
          val _tmpLatitude: Double
          _tmpLatitude = _stmt.getDouble(_columnIndexOfLatitude)
          val _tmpLongitude: Double
          _tmpLongitude = _stmt.getDouble(_columnIndexOfLongitude)
          val _tmpLocationName: String
          _tmpLocationName = _stmt.getText(_columnIndexOfLocationName)
          val _tmpBatteryLevel: Int
          // toInt keeps only the low 32 bits, so a stored value outside the Int range would come
          // back altered; values written by the adapters are always in range.
          _tmpBatteryLevel = _stmt.getLong(_columnIndexOfBatteryLevel).toInt()
          val _tmpIsCharging: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsCharging).toInt()
          // Any nonzero value reads as true, for example a stored 2 gives true; only 0 gives
          // false.
          _tmpIsCharging = _tmp != 0
          val _tmpIsOnline: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsOnline).toInt()
          _tmpIsOnline = _tmp_1 != 0
          val _tmpIsSharingLocation: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfIsSharingLocation).toInt()
          _tmpIsSharingLocation = _tmp_2 != 0
          val _tmpPrivacyLevel: PrivacyLevel
          _tmpPrivacyLevel = __PrivacyLevel_stringToEnum(_stmt.getText(_columnIndexOfPrivacyLevel))
          val _tmpIsChildManaged: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfIsChildManaged).toInt()
          _tmpIsChildManaged = _tmp_3 != 0
          val _tmpSpeedKmh: Float
          _tmpSpeedKmh = _stmt.getDouble(_columnIndexOfSpeedKmh).toFloat()
          val _tmpLastSeenMillis: Long
          _tmpLastSeenMillis = _stmt.getLong(_columnIndexOfLastSeenMillis)
          val _tmpIsSosActive: Boolean
          val _tmp_4: Int
          _tmp_4 = _stmt.getLong(_columnIndexOfIsSosActive).toInt()
          _tmpIsSosActive = _tmp_4 != 0
          val _tmpPhone: String
          _tmpPhone = _stmt.getText(_columnIndexOfPhone)
          val _tmpIsFamilyHead: Boolean
          val _tmp_5: Int
          _tmp_5 = _stmt.getLong(_columnIndexOfIsFamilyHead).toInt()
          _tmpIsFamilyHead = _tmp_5 != 0
          val _tmpStatus: MemberStatus
          _tmpStatus = __MemberStatus_stringToEnum(_stmt.getText(_columnIndexOfStatus))
          // Arguments are positional, so their order must match the parameter order of Member's
          // constructor.
          _item = Member(_tmpId,_tmpName,_tmpRole,_tmpAvatarColorHex,_tmpAvatarInitial,_tmpAvatarIcon,_tmpLatitude,_tmpLongitude,_tmpLocationName,_tmpBatteryLevel,_tmpIsCharging,_tmpIsOnline,_tmpIsSharingLocation,_tmpPrivacyLevel,_tmpIsChildManaged,_tmpSpeedKmh,_tmpLastSeenMillis,_tmpIsSosActive,_tmpPhone,_tmpIsFamilyHead,_tmpStatus)
          _result.add(_item)
        }
        // The list is the block's result, and createFlow emits it.
        _result
      } finally {
        // Closes the statement on both success and failure, so each rerun prepares a new one.
        _stmt.close()
      }
    }
  }

  /**
   * Emits how many members are ACTIVE and counts again after each write to members; it uses the
   * same status filter as getAllMembers.
   */
  public override fun getMemberCount(): Flow<Int> {
    // This query reads only the count column at index 0, so no column lookup by name is needed.
    val _sql: String = "SELECT COUNT(*) FROM members WHERE status = 'ACTIVE'"
    return createFlow(__db, false, arrayOf("members")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        // COUNT(*) always yields one row, 0 for an empty table or no match; the else branch also
        // gives 0 should no row come back.
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          // Keeps the result non-null, so collectors never see a missing count.
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Observes one member by id whatever its status, so pending members are returned too. It emits
   * null while no row has that id and emits again after any write to members, including writes to
   * other members.
   */
  public override fun getMemberById(id: String): Flow<Member?> {
    // The id is bound as a parameter, not pasted into the text, so its characters are never read
    // as SQL; LIMIT 1 stops after the first match.
    val _sql: String = "SELECT * FROM members WHERE id = ? LIMIT 1"
    return createFlow(__db, false, arrayOf("members")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // SQLite parameter indexes start at 1.
        _stmt.bindText(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfRole: Int = getColumnIndexOrThrow(_stmt, "role")
        val _columnIndexOfAvatarColorHex: Int = getColumnIndexOrThrow(_stmt, "avatarColorHex")
        val _columnIndexOfAvatarInitial: Int = getColumnIndexOrThrow(_stmt, "avatarInitial")
        val _columnIndexOfAvatarIcon: Int = getColumnIndexOrThrow(_stmt, "avatarIcon")
        val _columnIndexOfLatitude: Int = getColumnIndexOrThrow(_stmt, "latitude")
        val _columnIndexOfLongitude: Int = getColumnIndexOrThrow(_stmt, "longitude")
        val _columnIndexOfLocationName: Int = getColumnIndexOrThrow(_stmt, "locationName")
        val _columnIndexOfBatteryLevel: Int = getColumnIndexOrThrow(_stmt, "batteryLevel")
        val _columnIndexOfIsCharging: Int = getColumnIndexOrThrow(_stmt, "isCharging")
        val _columnIndexOfIsOnline: Int = getColumnIndexOrThrow(_stmt, "isOnline")
        val _columnIndexOfIsSharingLocation: Int = getColumnIndexOrThrow(_stmt, "isSharingLocation")
        val _columnIndexOfPrivacyLevel: Int = getColumnIndexOrThrow(_stmt, "privacyLevel")
        val _columnIndexOfIsChildManaged: Int = getColumnIndexOrThrow(_stmt, "isChildManaged")
        val _columnIndexOfSpeedKmh: Int = getColumnIndexOrThrow(_stmt, "speedKmh")
        val _columnIndexOfLastSeenMillis: Int = getColumnIndexOrThrow(_stmt, "lastSeenMillis")
        val _columnIndexOfIsSosActive: Int = getColumnIndexOrThrow(_stmt, "isSosActive")
        val _columnIndexOfPhone: Int = getColumnIndexOrThrow(_stmt, "phone")
        val _columnIndexOfIsFamilyHead: Int = getColumnIndexOrThrow(_stmt, "isFamilyHead")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        // The result stays null unless a row is found.
        val _result: Member?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpRole: MemberRole
          _tmpRole = __MemberRole_stringToEnum(_stmt.getText(_columnIndexOfRole))
          val _tmpAvatarColorHex: String
          _tmpAvatarColorHex = _stmt.getText(_columnIndexOfAvatarColorHex)
          val _tmpAvatarInitial: String
          _tmpAvatarInitial = _stmt.getText(_columnIndexOfAvatarInitial)
          val _tmpAvatarIcon: String
          _tmpAvatarIcon = _stmt.getText(_columnIndexOfAvatarIcon)
          val _tmpLatitude: Double
          _tmpLatitude = _stmt.getDouble(_columnIndexOfLatitude)
          val _tmpLongitude: Double
          _tmpLongitude = _stmt.getDouble(_columnIndexOfLongitude)
          val _tmpLocationName: String
          _tmpLocationName = _stmt.getText(_columnIndexOfLocationName)
          val _tmpBatteryLevel: Int
          _tmpBatteryLevel = _stmt.getLong(_columnIndexOfBatteryLevel).toInt()
          val _tmpIsCharging: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsCharging).toInt()
          _tmpIsCharging = _tmp != 0
          val _tmpIsOnline: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsOnline).toInt()
          _tmpIsOnline = _tmp_1 != 0
          val _tmpIsSharingLocation: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfIsSharingLocation).toInt()
          _tmpIsSharingLocation = _tmp_2 != 0
          val _tmpPrivacyLevel: PrivacyLevel
          _tmpPrivacyLevel = __PrivacyLevel_stringToEnum(_stmt.getText(_columnIndexOfPrivacyLevel))
          val _tmpIsChildManaged: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfIsChildManaged).toInt()
          _tmpIsChildManaged = _tmp_3 != 0
          val _tmpSpeedKmh: Float
          _tmpSpeedKmh = _stmt.getDouble(_columnIndexOfSpeedKmh).toFloat()
          val _tmpLastSeenMillis: Long
          _tmpLastSeenMillis = _stmt.getLong(_columnIndexOfLastSeenMillis)
          val _tmpIsSosActive: Boolean
          val _tmp_4: Int
          _tmp_4 = _stmt.getLong(_columnIndexOfIsSosActive).toInt()
          _tmpIsSosActive = _tmp_4 != 0
          val _tmpPhone: String
          _tmpPhone = _stmt.getText(_columnIndexOfPhone)
          val _tmpIsFamilyHead: Boolean
          val _tmp_5: Int
          _tmp_5 = _stmt.getLong(_columnIndexOfIsFamilyHead).toInt()
          _tmpIsFamilyHead = _tmp_5 != 0
          val _tmpStatus: MemberStatus
          _tmpStatus = __MemberStatus_stringToEnum(_stmt.getText(_columnIndexOfStatus))
          _result = Member(_tmpId,_tmpName,_tmpRole,_tmpAvatarColorHex,_tmpAvatarInitial,_tmpAvatarIcon,_tmpLatitude,_tmpLongitude,_tmpLocationName,_tmpBatteryLevel,_tmpIsCharging,_tmpIsOnline,_tmpIsSharingLocation,_tmpPrivacyLevel,_tmpIsChildManaged,_tmpSpeedKmh,_tmpLastSeenMillis,_tmpIsSosActive,_tmpPhone,_tmpIsFamilyHead,_tmpStatus)
        } else {
          // A missing id gives null rather than an exception, so callers must handle the absent
          // case.
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * A one-shot lookup with the same SQL and decoding as getMemberById. The flags mark it read-only
   * and outside a transaction; it returns the member or null once and does not follow later
   * changes.
   */
  public override suspend fun getMemberSync(id: String): Member? {
    val _sql: String = "SELECT * FROM members WHERE id = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The id fills the single placeholder at index 1.
        _stmt.bindText(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfRole: Int = getColumnIndexOrThrow(_stmt, "role")
        val _columnIndexOfAvatarColorHex: Int = getColumnIndexOrThrow(_stmt, "avatarColorHex")
        val _columnIndexOfAvatarInitial: Int = getColumnIndexOrThrow(_stmt, "avatarInitial")
        val _columnIndexOfAvatarIcon: Int = getColumnIndexOrThrow(_stmt, "avatarIcon")
        val _columnIndexOfLatitude: Int = getColumnIndexOrThrow(_stmt, "latitude")
        val _columnIndexOfLongitude: Int = getColumnIndexOrThrow(_stmt, "longitude")
        val _columnIndexOfLocationName: Int = getColumnIndexOrThrow(_stmt, "locationName")
        val _columnIndexOfBatteryLevel: Int = getColumnIndexOrThrow(_stmt, "batteryLevel")
        val _columnIndexOfIsCharging: Int = getColumnIndexOrThrow(_stmt, "isCharging")
        val _columnIndexOfIsOnline: Int = getColumnIndexOrThrow(_stmt, "isOnline")
        val _columnIndexOfIsSharingLocation: Int = getColumnIndexOrThrow(_stmt, "isSharingLocation")
        val _columnIndexOfPrivacyLevel: Int = getColumnIndexOrThrow(_stmt, "privacyLevel")
        val _columnIndexOfIsChildManaged: Int = getColumnIndexOrThrow(_stmt, "isChildManaged")
        val _columnIndexOfSpeedKmh: Int = getColumnIndexOrThrow(_stmt, "speedKmh")
        val _columnIndexOfLastSeenMillis: Int = getColumnIndexOrThrow(_stmt, "lastSeenMillis")
        val _columnIndexOfIsSosActive: Int = getColumnIndexOrThrow(_stmt, "isSosActive")
        val _columnIndexOfPhone: Int = getColumnIndexOrThrow(_stmt, "phone")
        val _columnIndexOfIsFamilyHead: Int = getColumnIndexOrThrow(_stmt, "isFamilyHead")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _result: Member?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpRole: MemberRole
          _tmpRole = __MemberRole_stringToEnum(_stmt.getText(_columnIndexOfRole))
          val _tmpAvatarColorHex: String
          _tmpAvatarColorHex = _stmt.getText(_columnIndexOfAvatarColorHex)
          val _tmpAvatarInitial: String
          _tmpAvatarInitial = _stmt.getText(_columnIndexOfAvatarInitial)
          val _tmpAvatarIcon: String
          _tmpAvatarIcon = _stmt.getText(_columnIndexOfAvatarIcon)
          val _tmpLatitude: Double
          _tmpLatitude = _stmt.getDouble(_columnIndexOfLatitude)
          val _tmpLongitude: Double
          _tmpLongitude = _stmt.getDouble(_columnIndexOfLongitude)
          val _tmpLocationName: String
          _tmpLocationName = _stmt.getText(_columnIndexOfLocationName)
          val _tmpBatteryLevel: Int
          _tmpBatteryLevel = _stmt.getLong(_columnIndexOfBatteryLevel).toInt()
          val _tmpIsCharging: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsCharging).toInt()
          _tmpIsCharging = _tmp != 0
          val _tmpIsOnline: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsOnline).toInt()
          _tmpIsOnline = _tmp_1 != 0
          val _tmpIsSharingLocation: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfIsSharingLocation).toInt()
          _tmpIsSharingLocation = _tmp_2 != 0
          val _tmpPrivacyLevel: PrivacyLevel
          _tmpPrivacyLevel = __PrivacyLevel_stringToEnum(_stmt.getText(_columnIndexOfPrivacyLevel))
          val _tmpIsChildManaged: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfIsChildManaged).toInt()
          _tmpIsChildManaged = _tmp_3 != 0
          val _tmpSpeedKmh: Float
          _tmpSpeedKmh = _stmt.getDouble(_columnIndexOfSpeedKmh).toFloat()
          val _tmpLastSeenMillis: Long
          _tmpLastSeenMillis = _stmt.getLong(_columnIndexOfLastSeenMillis)
          val _tmpIsSosActive: Boolean
          val _tmp_4: Int
          _tmp_4 = _stmt.getLong(_columnIndexOfIsSosActive).toInt()
          _tmpIsSosActive = _tmp_4 != 0
          val _tmpPhone: String
          _tmpPhone = _stmt.getText(_columnIndexOfPhone)
          val _tmpIsFamilyHead: Boolean
          val _tmp_5: Int
          _tmp_5 = _stmt.getLong(_columnIndexOfIsFamilyHead).toInt()
          _tmpIsFamilyHead = _tmp_5 != 0
          val _tmpStatus: MemberStatus
          _tmpStatus = __MemberStatus_stringToEnum(_stmt.getText(_columnIndexOfStatus))
          _result = Member(_tmpId,_tmpName,_tmpRole,_tmpAvatarColorHex,_tmpAvatarInitial,_tmpAvatarIcon,_tmpLatitude,_tmpLongitude,_tmpLocationName,_tmpBatteryLevel,_tmpIsCharging,_tmpIsOnline,_tmpIsSharingLocation,_tmpPrivacyLevel,_tmpIsChildManaged,_tmpSpeedKmh,_tmpLastSeenMillis,_tmpIsSosActive,_tmpPhone,_tmpIsFamilyHead,_tmpStatus)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Sets the sharing flag only on the row with id 'user_self'; if that row does not exist, the
   * UPDATE changes nothing and raises no error.
   */
  public override suspend fun updateSelfLocationSharing(isSharing: Boolean): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE members SET isSharingLocation = ? WHERE id = 'user_self'"
    // use closes the prepared statement after step, even when binding or stepping throws.
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      // Stored as 1/0, so getAllMembers and the id lookups read it back as true/false.
      val _tmp: Int = if (isSharing) 1 else 0
      _stmt.bindLong(_argIndex, _tmp.toLong())
      // One step runs the UPDATE to completion; no rows come back and the count of changed rows is
      // not read.
      _stmt.step()
    }
  }

  /**
   * Writes the privacy level to the 'user_self' row only, as the same constant-name text that the
   * readers parse.
   */
  public override suspend fun updateSelfPrivacyLevel(privacyLevel: PrivacyLevel): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE members SET privacyLevel = ? WHERE id = 'user_self'"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      // Uses the same converter as the adapters, so this text always parses on read.
      _stmt.bindText(_argIndex, __PrivacyLevel_enumToString(privacyLevel))
      _stmt.step()
    }
  }

  /**
   * Writes all four location fields of the 'user_self' row in one statement, so readers never see
   * a new position with an old name or time; time is stored as lastSeenMillis.
   */
  public override suspend fun updateSelfLocation(
    lat: Double,
    lng: Double,
    locName: String,
    time: Long,
  ): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE members SET latitude = ?, longitude = ?, locationName = ?, lastSeenMillis = ? WHERE id = 'user_self'"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      // Each index is set just before its bind and must follow the order of the placeholders in
      // _sql: latitude 1, longitude 2, locName 3, time 4.
      _stmt.bindDouble(_argIndex, lat)
      _argIndex = 2
      _stmt.bindDouble(_argIndex, lng)
      _argIndex = 3
      _stmt.bindText(_argIndex, locName)
      _argIndex = 4
      _stmt.bindLong(_argIndex, time)
      // Runs the UPDATE once; a missing self row leaves the table unchanged.
      _stmt.step()
    }
  }

  /**
   * Unlike the self-only updates, this one targets any member by id; an unknown id changes
   * nothing.
   */
  public override suspend fun setSosStatus(memberId: String, isActive: Boolean): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE members SET isSosActive = ? WHERE id = ?"
    // The flag fills placeholder 1 and the id fills placeholder 2, matching the SET-then-WHERE
    // order in the SQL.
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      val _tmp: Int = if (isActive) 1 else 0
      _stmt.bindLong(_argIndex, _tmp.toLong())
      _argIndex = 2
      _stmt.bindText(_argIndex, memberId)
      _stmt.step()
    }
  }

  /**
   * Removes the row with that id; a missing id deletes nothing and raises no error. After a
   * delete, the observing Flows emit again and getMemberById emits null for that id.
   */
  public override suspend fun deleteMember(id: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM members WHERE id = ?"
    // The statement is closed by use once the single step finishes or fails.
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, id)
      _stmt.step()
    }
  }

  /**
   * The when covers every MemberRole constant with no else, so adding a constant stops compilation
   * until a case is added here. The text it returns must match a case in
   * __MemberRole_stringToEnum.
   */
  private fun __MemberRole_enumToString(_value: MemberRole): String = when (_value) {
    MemberRole.HEAD_OF_FAMILY -> "HEAD_OF_FAMILY"
    MemberRole.PARENT -> "PARENT"
    MemberRole.CHILD -> "CHILD"
    MemberRole.FRIEND -> "FRIEND"
  }

  /**
   * Same pattern for PrivacyLevel: an exhaustive when with no else, paired with
   * __PrivacyLevel_stringToEnum.
   */
  private fun __PrivacyLevel_enumToString(_value: PrivacyLevel): String = when (_value) {
    PrivacyLevel.EVERYONE -> "EVERYONE"
    PrivacyLevel.SPECIFIC_FRIENDS -> "SPECIFIC_FRIENDS"
    PrivacyLevel.PARENTS_ONLY -> "PARENTS_ONLY"
    PrivacyLevel.GHOST -> "GHOST"
  }

  /**
   * The "ACTIVE" text must stay equal to the literal in the getAllMembers and getMemberCount SQL;
   * if it changed, those queries would return no members.
   */
  private fun __MemberStatus_enumToString(_value: MemberStatus): String = when (_value) {
    MemberStatus.ACTIVE -> "ACTIVE"
    MemberStatus.PENDING_APPROVAL -> "PENDING_APPROVAL"
  }

  /**
   * Inverse of __MemberRole_enumToString with an exact, case-sensitive match, so "parent" throws
   * IllegalArgumentException and fails whichever read was decoding the row.
   */
  private fun __MemberRole_stringToEnum(_value: String): MemberRole = when (_value) {
    "PARENT" -> MemberRole.PARENT
    "CHILD" -> MemberRole.CHILD
    "HEAD_OF_FAMILY" -> MemberRole.HEAD_OF_FAMILY
    "FRIEND" -> MemberRole.FRIEND
    else -> throw IllegalArgumentException("Can't convert value to enum, unknown value: " + _value)
  }

  /**
   * Inverse of __PrivacyLevel_enumToString; text that is not one of the four names throws and
   * fails the current read.
   */
  private fun __PrivacyLevel_stringToEnum(_value: String): PrivacyLevel = when (_value) {
    "PARENTS_ONLY" -> PrivacyLevel.PARENTS_ONLY
    "GHOST" -> PrivacyLevel.GHOST
    "EVERYONE" -> PrivacyLevel.EVERYONE
    "SPECIFIC_FRIENDS" -> PrivacyLevel.SPECIFIC_FRIENDS
    else -> throw IllegalArgumentException("Can't convert value to enum, unknown value: " + _value)
  }

  /**
   * Inverse of __MemberStatus_enumToString; text that is not one of the two names throws and fails
   * the current read.
   */
  private fun __MemberStatus_stringToEnum(_value: String): MemberStatus = when (_value) {
    "ACTIVE" -> MemberStatus.ACTIVE
    "PENDING_APPROVAL" -> MemberStatus.PENDING_APPROVAL
    else -> throw IllegalArgumentException("Can't convert value to enum, unknown value: " + _value)
  }

  /**
   * Reports no type converter classes, because the enum columns are converted by the private
   * functions above.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
