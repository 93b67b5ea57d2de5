/*
 * Builds the Room database that holds one table, favorites, for Sms rows. createOpenHelper wires a
 * RoomOpenHelper whose delegate creates the table and its unique UID index on first open. It also
 * checks an existing file's schema against the expected one and records the open database so the
 * invalidation tracker can watch favorites. clearAllTables empties that table, and favoriteDao
 * hands out the single FavoriteDao for this database.
 */
package inc.behindmask.lovesms.data.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import inc.behindmask.lovesms.data.db.dao.FavoriteDao;
import inc.behindmask.lovesms.data.db.dao.FavoriteDao_Impl;

import java.util.HashMap;
import java.util.HashSet;

public class AppDatabase_Impl extends AppDatabase {
  private volatile FavoriteDao _favoriteDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Schema version 1. The two strings passed after the delegate are the identity hash and the
    // legacy hash that RoomOpenHelper checks on each open; the first is also the one
    // createAllTables writes into room_master_table.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `favorites` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `UID` TEXT, `language` TEXT, `sms` TEXT)");
        // With this index no two rows can share a UID.
        _db.execSQL("CREATE UNIQUE INDEX `index_favorites_UID` ON `favorites` (`UID`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"5d7a3c1e0b2f4e6a8c9d1f3b5a7e9c2d\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `favorites`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsFavorites = new HashMap<String, TableInfo.Column>(4);
        _columnsFavorites.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsFavorites.put("UID", new TableInfo.Column("UID", "TEXT", false, 0));
        _columnsFavorites.put("language", new TableInfo.Column("language", "TEXT", false, 0));
        _columnsFavorites.put("sms", new TableInfo.Column("sms", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFavorites = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFavorites = new HashSet<TableInfo.Index>(1);
        _indicesFavorites.add(new TableInfo.Index("index_favorites_UID", true, java.util.Arrays.asList("UID")));
        final TableInfo _infoFavorites = new TableInfo("favorites", _columnsFavorites, _foreignKeysFavorites, _indicesFavorites);
        final TableInfo _existingFavorites = TableInfo.read(_db, "favorites");
        // Any difference in columns, types, nullability, primary key position or the UID index
        // stops the open, reporting both table descriptions; a favorites table lacking the
        // language column would be one such case.
        if (! _infoFavorites.equals(_existingFavorites)) {
          throw new IllegalStateException("Migration didn't properly handle favorites(inc.behindmask.lovesms.data.db.entity.Sms).\n"
                  + " Expected:\n" + _infoFavorites + "\n"
                  + " Found:\n" + _existingFavorites);
        }
      }
    }, "5d7a3c1e0b2f4e6a8c9d1f3b5a7e9c2d", "9b1e4c7a2d5f8e0b3c6a9d2f5e8b1c4a");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Only the favorites table is watched for changes.
    return new InvalidationTracker(this, "favorites");
  }

  @Override
  public void clearAllTables() {
    // This throws on the main thread, which is why callers such as the tests' clearFavorites run
    // it on another thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `favorites`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint copies write-ahead log pages into the main file so that VACUUM can reclaim
      // freed space. SQLite refuses VACUUM inside a transaction, so the check skips it while a
      // caller's outer transaction is still open.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public FavoriteDao favoriteDao() {
    // The volatile field lets later callers skip the lock, while the lock keeps two threads
    // arriving together from making two DAOs.
    if (_favoriteDao != null) {
      return _favoriteDao;
    } else {
      synchronized(this) {
        if(_favoriteDao == null) {
          _favoriteDao = new FavoriteDao_Impl(this);
        }
        return _favoriteDao;
      }
    }
  }
}
