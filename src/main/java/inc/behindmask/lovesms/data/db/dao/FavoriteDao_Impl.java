/*
 * Implements the favorites queries over a Room database using one insertion adapter and one shared
 * delete statement, both built in the constructor. Writes run inside a transaction that commits
 * only if setTransactionSuccessful is reached; reads bind their argument to a pooled query, walk
 * the cursor and release both in finally. Null arguments are bound as SQL NULL, and since the SQL
 * compares with =, such a query matches no rows.
 */
package inc.behindmask.lovesms.data.db.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import inc.behindmask.lovesms.data.db.entity.Sms;

import java.util.ArrayList;
import java.util.List;

public class FavoriteDao_Impl implements FavoriteDao {
  private final RoomDatabase __db;
  private final EntityInsertionAdapter __insertionAdapterOfSms;
  private final SharedSQLiteStatement __preparedStmtOfRemoveFavorite;
  public FavoriteDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSms = new EntityInsertionAdapter<Sms>(__db) {
      public String createQuery() {
        // nullif(?, 0) binds an id of 0 as NULL while an id such as 7 stays 7; with OR IGNORE a
        // row that breaks a constraint is skipped rather than raising an error.
        return "INSERT OR IGNORE INTO `favorites`(`id`,`UID`,`language`,`sms`) VALUES (nullif(?, 0),?,?,?)";
      }
      public void bind(SupportSQLiteStatement stmt, Sms value) {
        // Index 1 is the id placeholder; bind order follows the column list in the INSERT.
        stmt.bindLong(1, value.getId());
        if (value.getUID() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUID());
        }
        if (value.getLanguage() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getLanguage());
        }
        if (value.getSms() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getSms());
        }
      }
    };
    this.__preparedStmtOfRemoveFavorite = new SharedSQLiteStatement(__db) {
      public String createQuery() {
        String _query = "DELETE FROM favorites WHERE UID = ?";
        return _query;
      }
    };
  }

  @Override
  public void addFavorite(Sms sms) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfSms.insert(sms);
      // Without this call endTransaction rolls the insert back, so an exception from insert
      // discards it.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void removeFavorite(String UID) {
    // acquire hands out the shared statement; the release in finally returns it even when the
    // delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfRemoveFavorite.acquire();
    __db.beginTransaction();
    try {
      if (UID == null) {
        _stmt.bindNull(1);
      } else {
        _stmt.bindString(1, UID);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfRemoveFavorite.release(_stmt);
    }
  }

  @Override
  public List<Sms> getFavorites(String language) {
    final String _sql = "SELECT * FROM favorites WHERE language = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (language == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, language);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfUID = _cursor.getColumnIndexOrThrow("UID");
      final int _cursorIndexOfLanguage = _cursor.getColumnIndexOrThrow("language");
      final int _cursorIndexOfSms = _cursor.getColumnIndexOrThrow("sms");
      // Sized to the row count so the list does not regrow while reading.
      final List<Sms> _result = new ArrayList<Sms>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Sms _item;
        final String _tmpUID;
        _tmpUID = _cursor.getString(_cursorIndexOfUID);
        final String _tmpLanguage;
        _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
        final String _tmpSms;
        _tmpSms = _cursor.getString(_cursorIndexOfSms);
        // Sms is built from three columns; id is set afterwards through setId.
        _item = new Sms(_tmpUID,_tmpLanguage,_tmpSms);
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Both run even if reading throws, so neither the cursor nor the pooled query stays held.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int isFavorite(String UID) {
    final String _sql = "SELECT COUNT(*) FROM favorites WHERE UID = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (UID == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, UID);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      // COUNT(*) yields one row; the else branch covers an empty cursor with 0.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
