/*
 * Declares the queries Room implements for the favorites table: list rows by language, delete and
 * count by UID, and insert one row.
 */
package inc.behindmask.lovesms.data.db.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import inc.behindmask.lovesms.data.db.entity.Sms;

import java.util.List;

/**
 * Favorite table data access object.
 */
@Dao
public interface FavoriteDao {
    @Query("SELECT * FROM favorites WHERE language = :language")
    List<Sms> getFavorites(String language);

    @Query("DELETE FROM favorites WHERE UID = :UID")
    void removeFavorite(String UID);

    /**
     * Returns a row count rather than a flag; a value above zero means the UID is stored.
     */
    @Query("SELECT COUNT(*) FROM favorites WHERE UID = :UID")
    int isFavorite(String UID);

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    void addFavorite(Sms sms);
}
