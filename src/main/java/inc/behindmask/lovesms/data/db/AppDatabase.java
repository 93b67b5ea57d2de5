/*
 * Opens one Room database file of Sms rows, created on the first call to getInstance from the
 * application context, and exposes the favorites access object for queries against it.
 */
package inc.behindmask.lovesms.data.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.Database;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.migration.Migration;
import android.support.annotation.NonNull;

import inc.behindmask.lovesms.app.App;
import inc.behindmask.lovesms.data.db.dao.FavoriteDao;
import inc.behindmask.lovesms.data.db.entity.Sms;

/**
 * Room Database for storing sms.
 */
@Database(entities = {Sms.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {
    private static final String DATABASE_NAME = "favorite_db";
    private static AppDatabase sInstance;

    // The first call builds the database; later calls return that same object, so App.getInstance
    // must already return a context by then.
    public static AppDatabase getInstance() {
        if (sInstance == null) {
            sInstance = Room.databaseBuilder(App.getInstance(), AppDatabase.class, DATABASE_NAME).build();
        }
        return sInstance;
    }

    public abstract FavoriteDao favoriteDao();

    // Migration from version 1 to 2 whose body runs no SQL.
    static final Migration MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
        }
    };
}
