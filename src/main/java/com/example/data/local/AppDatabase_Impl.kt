/*
 * Implements AppDatabase for Room. It creates, drops and checks the six tables, and it hands out
 * one DAO per table, each built lazily. When Room opens the file it uses the delegate from
 * createOpenDelegate: createAllTables runs on a new database, onValidateSchema compares each
 * existing table with the expected layout, and onOpen starts the invalidation tracker. That
 * tracker watches the same six table names, which is how Flow queries in the DAOs learn that a
 * write touched their table. Table names, column definitions and the version must stay in step
 * across createAllTables, onValidateSchema, dropAllTables, createInvalidationTracker and
 * clearAllTables, or opening and clearing will disagree.
 */
package com.example.data.local

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import kotlin.reflect.KClass

/**
 * Suppresses unchecked-cast and deprecation warnings for the whole class, so real warnings of
 * those kinds added here will not show either.
 */
@Suppress("UNCHECKED_CAST", "DEPRECATION")
public class AppDatabase_Impl : AppDatabase() {
  /**
   * Each DAO is built on first access and then kept. Kotlin's default lazy is synchronized, so
   * concurrent callers of memberDao() get the same MemberDao_Impl bound to this database.
   */
  private val _memberDao: Lazy<MemberDao> = lazy {
    MemberDao_Impl(this)
  }

  private val _chatDao: Lazy<ChatDao> = lazy {
    ChatDao_Impl(this)
  }

  private val _safeZoneDao: Lazy<SafeZoneDao> = lazy {
    SafeZoneDao_Impl(this)
  }

  private val _sosDao: Lazy<SosDao> = lazy {
    SosDao_Impl(this)
  }

  private val _parentalDao: Lazy<ParentalDao> = lazy {
    ParentalDao_Impl(this)
  }

  private val _joinRequestDao: Lazy<JoinRequestDao> = lazy {
    JoinRequestDao_Impl(this)
  }

  /**
   * Room calls this when opening the database. The returned delegate decides whether tables are
   * created, migrated or only validated.
   */
  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // The first argument, 3, is the schema version and must match the @Database annotation. The
    // first hash string is the one written to room_master_table in createAllTables, so the two
    // literals must stay identical.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(3,
        "206cdb83902ca9d11707c768947e0507", "52cb30445bdaeff0820aef1e58a692fe") {
      // Runs only when the database file has no schema yet. IF NOT EXISTS makes each statement a
      // no-op for a table that is already there.
      public override fun createAllTables(connection: SQLiteConnection) {
        // Booleans such as isCharging and isOnline are stored as INTEGER columns and times such as
        // lastSeenMillis as INTEGER. Every column is NOT NULL, so an insert with a null in any
        // field fails.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `members` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `role` TEXT NOT NULL, `avatarColorHex` TEXT NOT NULL, `avatarInitial` TEXT NOT NULL, `avatarIcon` TEXT NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `locationName` TEXT NOT NULL, `batteryLevel` INTEGER NOT NULL, `isCharging` INTEGER NOT NULL, `isOnline` INTEGER NOT NULL, `isSharingLocation` INTEGER NOT NULL, `privacyLevel` TEXT NOT NULL, `isChildManaged` INTEGER NOT NULL, `speedKmh` REAL NOT NULL, `lastSeenMillis` INTEGER NOT NULL, `isSosActive` INTEGER NOT NULL, `phone` TEXT NOT NULL, `isFamilyHead` INTEGER NOT NULL, `status` TEXT NOT NULL, PRIMARY KEY(`id`))")
        // recipientId is the only nullable column in the schema. ChatDao relies on that: a NULL
        // recipient marks a general message, and a non-null one marks a private message.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `chat_messages` (`id` TEXT NOT NULL, `senderId` TEXT NOT NULL, `senderName` TEXT NOT NULL, `recipientId` TEXT, `messageText` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, `messageType` TEXT NOT NULL, `isRead` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `safe_zones` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `address` TEXT NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `radiusMeters` REAL NOT NULL, `iconType` TEXT NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `sos_alerts` (`id` TEXT NOT NULL, `senderId` TEXT NOT NULL, `senderName` TEXT NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `address` TEXT NOT NULL, `batteryLevel` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, `isActive` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        // The key is childId rather than an id column, so each child has at most one
        // parental_controls row, and a REPLACE insert for the same child overwrites it.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `parental_controls` (`childId` TEXT NOT NULL, `isLocationLocked` INTEGER NOT NULL, `curfewTime` TEXT NOT NULL, `speedLimitKmh` INTEGER NOT NULL, `lowBatteryAlert` INTEGER NOT NULL, `geofenceAlertsEnabled` INTEGER NOT NULL, `screenTimeLimitMinutes` INTEGER NOT NULL, PRIMARY KEY(`childId`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `join_requests` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `role` TEXT NOT NULL, `phone` TEXT NOT NULL, `requestedAt` INTEGER NOT NULL, `message` TEXT NOT NULL, PRIMARY KEY(`id`))")
        // Room keeps the identity hash in a one-row bookkeeping table. On later opens Room reads
        // it back to detect a schema that differs from this code.
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // The row id 42 is fixed. INSERT OR REPLACE keeps a single row even if this statement runs
        // again.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '206cdb83902ca9d11707c768947e0507')")
      }

      // Drops the six entity tables but not room_master_table. Room calls this before
      // createAllTables during a destructive migration, and createAllTables then rewrites the hash
      // row.
      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `members`")
        connection.execSQL("DROP TABLE IF EXISTS `chat_messages`")
        connection.execSQL("DROP TABLE IF EXISTS `safe_zones`")
        connection.execSQL("DROP TABLE IF EXISTS `sos_alerts`")
        connection.execSQL("DROP TABLE IF EXISTS `parental_controls`")
        connection.execSQL("DROP TABLE IF EXISTS `join_requests`")
      }

      // No extra work is needed after the tables are first created.
      public override fun onCreate(connection: SQLiteConnection) {
      }

      // Binds the invalidation tracker to this connection so that later writes to the six tables
      // notify observing queries. Without it, Flow queries would not re-emit after changes.
      public override fun onOpen(connection: SQLiteConnection) {
        internalInitInvalidationTracker(connection)
      }

      // Removes any FTS sync triggers before a migration runs. No table in this schema is an FTS
      // table.
      public override fun onPreMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      // Checks the tables one at a time in a fixed order: members, chat_messages, safe_zones,
      // sos_alerts, parental_controls, join_requests. For each table it builds the expected
      // TableInfo, reads the actual one from the connection, and returns an invalid result naming
      // the first table that differs. Later tables are not checked once one mismatches.
      public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        val _columnsMembers: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // The Column arguments are name, SQL type, notNull, primary-key position, default value
        // and origin. Position 1 marks id as the first and only key column, and 0 marks a column
        // outside the key.
        _columnsMembers.put("id", TableInfo.Column("id", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMembers.put("name", TableInfo.Column("name", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMembers.put("role", TableInfo.Column("role", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMembers.put("avatarColorHex", TableInfo.Column("avatarColorHex", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMembers.put("avatarInitial", TableInfo.Column("avatarInitial", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMembers.put("avatarIcon", TableInfo.Column("avatarIcon", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMembers.put("latitude", TableInfo.Column("latitude", "REAL", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMembers.put("longitude", TableInfo.Column("longitude", "REAL", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMembers.put("locationName", TableInfo.Column("locationName", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMembers.put("batteryLevel", TableInfo.Column("batteryLevel", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMembers.put("isCharging", TableInfo.Column("isCharging", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMembers.put("isOnline", TableInfo.Column("isOnline", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMembers.put("isSharingLocation", TableInfo.Column("isSharingLocation", "INTEGER",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMembers.put("privacyLevel", TableInfo.Column("privacyLevel", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMembers.put("isChildManaged", TableInfo.Column("isChildManaged", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMembers.put("speedKmh", TableInfo.Column("speedKmh", "REAL", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMembers.put("lastSeenMillis", TableInfo.Column("lastSeenMillis", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMembers.put("isSosActive", TableInfo.Column("isSosActive", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMembers.put("phone", TableInfo.Column("phone", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMembers.put("isFamilyHead", TableInfo.Column("isFamilyHead", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMembers.put("status", TableInfo.Column("status", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        // Both sets are empty, so validation expects members to have no foreign keys and no
        // indices.
        val _foreignKeysMembers: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesMembers: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoMembers: TableInfo = TableInfo("members", _columnsMembers, _foreignKeysMembers,
            _indicesMembers)
        // Reads the table's real column, foreign-key and index layout from the open connection for
        // comparison.
        val _existingMembers: TableInfo = read(connection, "members")
        // TableInfo equality covers the table name, the column map and the key and index sets, so
        // a renamed column, a type change or a flipped NOT NULL all fail here.
        if (!_infoMembers.equals(_existingMembers)) {
          // trimMargin strips everything up to each '|', so the message reads as the table and
          // entity name, then an "Expected:" line followed by the expected layout, then a blank
          // line, then "Found:" followed by the layout read from disk.
          return RoomOpenDelegate.ValidationResult(false, """
              |members(com.example.data.model.Member).
              | Expected:
              |""".trimMargin() + _infoMembers + """
              |
              | Found:
              |""".trimMargin() + _existingMembers)
        }
        val _columnsChatMessages: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsChatMessages.put("id", TableInfo.Column("id", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsChatMessages.put("senderId", TableInfo.Column("senderId", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsChatMessages.put("senderName", TableInfo.Column("senderName", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        // notNull is false here, matching the nullable recipientId column in createAllTables.
        // Setting it to true would make every existing database fail validation.
        _columnsChatMessages.put("recipientId", TableInfo.Column("recipientId", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChatMessages.put("messageText", TableInfo.Column("messageText", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChatMessages.put("timestamp", TableInfo.Column("timestamp", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsChatMessages.put("messageType", TableInfo.Column("messageType", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChatMessages.put("isRead", TableInfo.Column("isRead", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysChatMessages: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesChatMessages: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoChatMessages: TableInfo = TableInfo("chat_messages", _columnsChatMessages,
            _foreignKeysChatMessages, _indicesChatMessages)
        // Same read-and-compare step as for members, applied to chat_messages.
        val _existingChatMessages: TableInfo = read(connection, "chat_messages")
        if (!_infoChatMessages.equals(_existingChatMessages)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |chat_messages(com.example.data.model.ChatMessage).
              | Expected:
              |""".trimMargin() + _infoChatMessages + """
              |
              | Found:
              |""".trimMargin() + _existingChatMessages)
        }
        val _columnsSafeZones: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsSafeZones.put("id", TableInfo.Column("id", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSafeZones.put("name", TableInfo.Column("name", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSafeZones.put("address", TableInfo.Column("address", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSafeZones.put("latitude", TableInfo.Column("latitude", "REAL", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSafeZones.put("longitude", TableInfo.Column("longitude", "REAL", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        // radiusMeters is REAL, so a SafeZone radius is stored as a floating-point value.
        _columnsSafeZones.put("radiusMeters", TableInfo.Column("radiusMeters", "REAL", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSafeZones.put("iconType", TableInfo.Column("iconType", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysSafeZones: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesSafeZones: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoSafeZones: TableInfo = TableInfo("safe_zones", _columnsSafeZones,
            _foreignKeysSafeZones, _indicesSafeZones)
        val _existingSafeZones: TableInfo = read(connection, "safe_zones")
        if (!_infoSafeZones.equals(_existingSafeZones)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |safe_zones(com.example.data.model.SafeZone).
              | Expected:
              |""".trimMargin() + _infoSafeZones + """
              |
              | Found:
              |""".trimMargin() + _existingSafeZones)
        }
        val _columnsSosAlerts: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsSosAlerts.put("id", TableInfo.Column("id", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSosAlerts.put("senderId", TableInfo.Column("senderId", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSosAlerts.put("senderName", TableInfo.Column("senderName", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSosAlerts.put("latitude", TableInfo.Column("latitude", "REAL", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSosAlerts.put("longitude", TableInfo.Column("longitude", "REAL", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSosAlerts.put("address", TableInfo.Column("address", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        // batteryLevel is stored as INTEGER in sos_alerts, the same as in members.
        _columnsSosAlerts.put("batteryLevel", TableInfo.Column("batteryLevel", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSosAlerts.put("timestamp", TableInfo.Column("timestamp", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSosAlerts.put("isActive", TableInfo.Column("isActive", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysSosAlerts: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesSosAlerts: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoSosAlerts: TableInfo = TableInfo("sos_alerts", _columnsSosAlerts,
            _foreignKeysSosAlerts, _indicesSosAlerts)
        val _existingSosAlerts: TableInfo = read(connection, "sos_alerts")
        if (!_infoSosAlerts.equals(_existingSosAlerts)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |sos_alerts(com.example.data.model.SosAlert).
              | Expected:
              |""".trimMargin() + _infoSosAlerts + """
              |
              | Found:
              |""".trimMargin() + _existingSosAlerts)
        }
        val _columnsParentalControls: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // childId is the key column at position 1, mirroring the PRIMARY KEY(`childId`) clause in
        // createAllTables.
        _columnsParentalControls.put("childId", TableInfo.Column("childId", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsParentalControls.put("isLocationLocked", TableInfo.Column("isLocationLocked",
            "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // curfewTime is stored as TEXT rather than as a number.
        _columnsParentalControls.put("curfewTime", TableInfo.Column("curfewTime", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsParentalControls.put("speedLimitKmh", TableInfo.Column("speedLimitKmh", "INTEGER",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsParentalControls.put("lowBatteryAlert", TableInfo.Column("lowBatteryAlert",
            "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsParentalControls.put("geofenceAlertsEnabled",
            TableInfo.Column("geofenceAlertsEnabled", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsParentalControls.put("screenTimeLimitMinutes",
            TableInfo.Column("screenTimeLimitMinutes", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysParentalControls: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesParentalControls: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoParentalControls: TableInfo = TableInfo("parental_controls",
            _columnsParentalControls, _foreignKeysParentalControls, _indicesParentalControls)
        val _existingParentalControls: TableInfo = read(connection, "parental_controls")
        if (!_infoParentalControls.equals(_existingParentalControls)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |parental_controls(com.example.data.model.ParentalControl).
              | Expected:
              |""".trimMargin() + _infoParentalControls + """
              |
              | Found:
              |""".trimMargin() + _existingParentalControls)
        }
        val _columnsJoinRequests: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsJoinRequests.put("id", TableInfo.Column("id", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsJoinRequests.put("name", TableInfo.Column("name", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsJoinRequests.put("role", TableInfo.Column("role", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsJoinRequests.put("phone", TableInfo.Column("phone", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        // requestedAt is an INTEGER column that holds the time of the request.
        _columnsJoinRequests.put("requestedAt", TableInfo.Column("requestedAt", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsJoinRequests.put("message", TableInfo.Column("message", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysJoinRequests: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesJoinRequests: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoJoinRequests: TableInfo = TableInfo("join_requests", _columnsJoinRequests,
            _foreignKeysJoinRequests, _indicesJoinRequests)
        val _existingJoinRequests: TableInfo = read(connection, "join_requests")
        if (!_infoJoinRequests.equals(_existingJoinRequests)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |join_requests(com.example.data.model.JoinRequest).
              | Expected:
              |""".trimMargin() + _infoJoinRequests + """
              |
              | Found:
              |""".trimMargin() + _existingJoinRequests)
        }
        // Reached only after all six tables matched. The null message means there is nothing to
        // report.
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    // Room holds on to this delegate and calls it for create, migrate and open events on the
    // database.
    return _openDelegate
  }

  /**
   * With no FTS shadow tables and no views, both maps stay empty. The six names listed are the
   * only tables whose changes the tracker reports to observers, such as ChatDao's Flow queries.
   */
  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "members", "chat_messages",
        "safe_zones", "sos_alerts", "parental_controls", "join_requests")
  }

  /**
   * The first argument, false, tells Room that no table has foreign keys, so no foreign-key
   * handling is needed while clearing. All rows of the six tables are deleted, but the tables
   * themselves remain.
   */
  public override fun clearAllTables() {
    super.performClear(false, "members", "chat_messages", "safe_zones", "sos_alerts",
        "parental_controls", "join_requests")
  }

  /**
   * Maps each DAO interface to the type-converter classes its implementation needs. Room uses the
   * map to check that every required converter is available when the database is built.
   */
  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(MemberDao::class, MemberDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(ChatDao::class, ChatDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(SafeZoneDao::class, SafeZoneDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(SosDao::class, SosDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(ParentalDao::class, ParentalDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(JoinRequestDao::class, JoinRequestDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  /**
   * No auto-migration specs are declared, so the set is empty.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  public override
      /**
       * Returns no auto-migrations. Together with fallbackToDestructiveMigration in AppDatabase,
       * any version change that has no manual migration recreates the tables empty.
       */
      fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>):
      List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * Each accessor returns the lazily built DAO from the fields above, so repeated calls share one
   * instance per database.
   */
  public override fun memberDao(): MemberDao = _memberDao.value

  public override fun chatDao(): ChatDao = _chatDao.value

  public override fun safeZoneDao(): SafeZoneDao = _safeZoneDao.value

  public override fun sosDao(): SosDao = _sosDao.value

  public override fun parentalDao(): ParentalDao = _parentalDao.value

  public override fun joinRequestDao(): JoinRequestDao = _joinRequestDao.value
}
