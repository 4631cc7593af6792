/*
 * Concrete Room database for the single EventInfoEntity table. createOpenHelper wraps a
 * RoomOpenHelper delegate in the configured SQLite helper factory; the delegate creates, drops,
 * validates and opens the schema at version 5. On open, the delegate records the database and
 * starts an invalidation tracker that watches only EventInfoEntity, before user callbacks run.
 * getEventInfoDao shares one lazily built EventDao_Impl, and clearAllTables empties the table away
 * from the main thread.
 */
package com.xyz.base.reporter.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.xyz.base.reporter.dao.EventDao;
import com.xyz.base.reporter.dao.EventDao_Impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class AppDatabase_Impl extends AppDatabase {
   /**
    * Volatile so that the unlocked null check in getEventInfoDao sees an instance another thread
    * has fully published.
    */
   private volatile EventDao eventInfoDao;

   @Override
   protected InvalidationTracker createInvalidationTracker() {
      // There are no shadow tables or views, so both maps are empty and the tracker observes only
      // the named table.
      HashMap<String, String> _shadowTablesMap = new HashMap(0);
      HashMap<String, Set<String>> _viewTables = new HashMap(0);
      return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "EventInfoEntity");
   }

   @Override
   protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
      // RoomOpenHelper compares version 5 with the stored file to choose between create, migrate
      // or plain open; the two strings after the delegate are identity hashes checked against
      // room_master_table.
      RoomOpenHelper callback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(5) {

         @Override
         public void createAllTables(SupportSQLiteDatabase _db) {
            // The column names, types and NOT NULL flags here must match onValidateSchema exactly,
            // or validation fails when the file is opened.
            _db.execSQL("CREATE TABLE IF NOT EXISTS `EventInfoEntity` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `businessId` INTEGER NOT NULL, `mac` TEXT NOT NULL, `sn` TEXT NOT NULL, `triggeringTime` INTEGER NOT NULL, `packageName` TEXT NOT NULL, `appversion` TEXT NOT NULL, `systemLanguage` TEXT NOT NULL, `tag` TEXT NOT NULL, `tagTime` INTEGER NOT NULL, `hardware` TEXT NOT NULL, `software` TEXT NOT NULL, `businessData` TEXT NOT NULL, `extend` TEXT NOT NULL, `realTimeSend` INTEGER NOT NULL, `sendToServer` INTEGER NOT NULL)");
            _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
            // Row 42 stores the identity hash, which must equal the first hash passed to
            // RoomOpenHelper below, or the identity check fails on later opens.
            _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '8828b0135e9d844c1a631b7da725a156')");
         }

         @Override
         public void dropAllTables(SupportSQLiteDatabase _db) {
            _db.execSQL("DROP TABLE IF EXISTS `EventInfoEntity`");
            // Callbacks hear about the destructive migration only after the table is dropped; a
            // null callback list just skips notification.
            if (AppDatabase_Impl.this.mCallbacks != null) {
               int size = AppDatabase_Impl.this.mCallbacks.size();

               for(int i = 0; i < size; ++i) {
                  ((RoomDatabase.Callback)AppDatabase_Impl.this.mCallbacks.get(i)).onDestructiveMigration(_db);
               }
            }

         }

         @Override
         public void onCreate(SupportSQLiteDatabase _db) {
            if (AppDatabase_Impl.this.mCallbacks != null) {
               int size = AppDatabase_Impl.this.mCallbacks.size();

               for(int i = 0; i < size; ++i) {
                  ((RoomDatabase.Callback)AppDatabase_Impl.this.mCallbacks.get(i)).onCreate(_db);
               }
            }

         }

         @Override
         public void onOpen(SupportSQLiteDatabase _db) {
            // The database is recorded and the tracker is set up before user onOpen callbacks run,
            // so those callbacks already see a tracked database.
            AppDatabase_Impl.this.mDatabase = _db;
            AppDatabase_Impl.this.internalInitInvalidationTracker(_db);
            if (AppDatabase_Impl.this.mCallbacks != null) {
               int size = AppDatabase_Impl.this.mCallbacks.size();

               for(int i = 0; i < size; ++i) {
                  ((RoomDatabase.Callback)AppDatabase_Impl.this.mCallbacks.get(i)).onOpen(_db);
               }
            }

         }

         @Override
         public void onPreMigrate(SupportSQLiteDatabase _db) {
            DBUtil.dropFtsSyncTriggers(_db);
         }

         @Override
         public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
            // The expected schema has sixteen columns, all NOT NULL (third argument true); the
            // fourth argument is the primary-key position, 1 for id and 0 for the rest.
            HashMap<String, TableInfo.Column> _columnsEventInfoEntity = new HashMap(16);
            _columnsEventInfoEntity.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
            _columnsEventInfoEntity.put("businessId", new TableInfo.Column("businessId", "INTEGER", true, 0, null, 1));
            _columnsEventInfoEntity.put("mac", new TableInfo.Column("mac", "TEXT", true, 0, null, 1));
            _columnsEventInfoEntity.put("sn", new TableInfo.Column("sn", "TEXT", true, 0, null, 1));
            _columnsEventInfoEntity.put("triggeringTime", new TableInfo.Column("triggeringTime", "INTEGER", true, 0, null, 1));
            _columnsEventInfoEntity.put("packageName", new TableInfo.Column("packageName", "TEXT", true, 0, null, 1));
            _columnsEventInfoEntity.put("appversion", new TableInfo.Column("appversion", "TEXT", true, 0, null, 1));
            _columnsEventInfoEntity.put("systemLanguage", new TableInfo.Column("systemLanguage", "TEXT", true, 0, null, 1));
            _columnsEventInfoEntity.put("tag", new TableInfo.Column("tag", "TEXT", true, 0, null, 1));
            _columnsEventInfoEntity.put("tagTime", new TableInfo.Column("tagTime", "INTEGER", true, 0, null, 1));
            _columnsEventInfoEntity.put("hardware", new TableInfo.Column("hardware", "TEXT", true, 0, null, 1));
            _columnsEventInfoEntity.put("software", new TableInfo.Column("software", "TEXT", true, 0, null, 1));
            _columnsEventInfoEntity.put("businessData", new TableInfo.Column("businessData", "TEXT", true, 0, null, 1));
            _columnsEventInfoEntity.put("extend", new TableInfo.Column("extend", "TEXT", true, 0, null, 1));
            _columnsEventInfoEntity.put("realTimeSend", new TableInfo.Column("realTimeSend", "INTEGER", true, 0, null, 1));
            _columnsEventInfoEntity.put("sendToServer", new TableInfo.Column("sendToServer", "INTEGER", true, 0, null, 1));
            HashSet<TableInfo.ForeignKey> _foreignKeysEventInfoEntity = new HashSet(0);
            HashSet<TableInfo.Index> _indicesEventInfoEntity = new HashSet(0);
            TableInfo _infoEventInfoEntity = new TableInfo("EventInfoEntity", _columnsEventInfoEntity, _foreignKeysEventInfoEntity, _indicesEventInfoEntity);
            // TableInfo.read loads the live columns, foreign keys and indices; any difference,
            // such as a missing column or changed type, fails with both descriptions in the
            // message.
            TableInfo _existingEventInfoEntity = TableInfo.read(_db, "EventInfoEntity");
            if (!_infoEventInfoEntity.equals(_existingEventInfoEntity)) {
               return new RoomOpenHelper.ValidationResult(false, "EventInfoEntity(com.xyz.base.reporter.model.EventInfoEntity).\n Expected:\n" + _infoEventInfoEntity + "\n Found:\n" + _existingEventInfoEntity);
            } else {
               return new RoomOpenHelper.ValidationResult(true, null);
            }
         }

         @Override
         public void onPostMigrate(SupportSQLiteDatabase _db) {
         }
      }, "8828b0135e9d844c1a631b7da725a156", "4d3572186209a6693ef98b7f82f42b62");
      // The RoomOpenHelper becomes the callback for the configured file name, so create, upgrade
      // and open events reach the delegate above.
      SupportSQLiteOpenHelper.Configuration.Builder builder = SupportSQLiteOpenHelper.Configuration.builder(config.context);
      builder.name(config.name);
      builder.callback(callback);
      SupportSQLiteOpenHelper.Configuration _configuration = builder.build();
      return config.sqliteOpenHelperFactory.create(_configuration);
   }

   @Override
   public void clearAllTables() {
      // Rejects calls from the main thread unless the configuration allows main-thread queries.
      super.assertNotMainThread();
      final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
      try {
         // If the delete throws, setTransactionSuccessful is skipped and endTransaction rolls the
         // delete back.
         super.beginTransaction();
         _db.execSQL("DELETE FROM `EventInfoEntity`");
         super.setTransactionSuccessful();
      } finally {
         super.endTransaction();
         // The checkpoint and VACUUM run after the transaction ends; VACUUM is skipped while an
         // outer transaction is open, because SQLite refuses VACUUM inside a transaction.
         _db.query("PRAGMA wal_checkpoint(FULL)").close();
         if (!_db.inTransaction()) {
            _db.execSQL("VACUUM");
         }
      }
   }

   @Override
   public EventDao getEventInfoDao() {
      // Fast path without locking once the DAO exists.
      if (this.eventInfoDao != null) {
         return this.eventInfoDao;
      }
      // Lazily creates the DAO once, checked again under the database lock
      synchronized(this) {
         if (this.eventInfoDao == null) {
            this.eventInfoDao = new EventDao_Impl(this);
         }
         return this.eventInfoDao;
      }
   }
}
