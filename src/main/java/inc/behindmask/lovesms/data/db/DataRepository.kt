package inc.behindmask.lovesms.data.db

import inc.behindmask.lovesms.data.db.entity.Sms
import org.jetbrains.anko.doAsync

class DataRepository(private val mDatabase: AppDatabase) {

    companion object {

        private var INSTANCE: DataRepository? = null

        val instance: DataRepository?
            get() {
                if (INSTANCE == null) {
                    synchronized(DataRepository::class) {
                        // Checked again under the lock so threads racing past the first check
                        // create only one repository.
                        if (INSTANCE == null) {
                            INSTANCE = DataRepository(AppDatabase.getInstance())
                        }
                    }
                }
                return INSTANCE
            }
    }


    /////////////////////////////////////////////////// Favorite

    /**
     * Add to favorites
     *
     * @param sms the sms
     */
    private fun addFavorite(sms: Sms) {
        mDatabase.favoriteDao().addFavorite(sms)
    }

    /**
     * Remove from favorites
     *
     * @param uid the uid of the sms
     */
    private fun removeFavorite(uid:String) {
        mDatabase.favoriteDao().removeFavorite(uid)
    }

    /**
     * Get a list of favorites
     * @param language language of the sms
     *
     * @return the list of favorites
     */
    fun getFavorites(language:String): List<Sms> {
        return mDatabase.favoriteDao().getFavorites(language)
    }

    /**
     * checks if the sms is a favorite
     *
     * @param uid the uid of the sms
     * @return true if it's a favorite
     */
    fun isFavorite(uid:String):Boolean{
        // The DAO returns an Int; only a value of exactly 1 counts as a favorite.
        return mDatabase.favoriteDao().isFavorite(uid) == 1
    }

    /**
     * Toggle favorite
     *
     * @param sms the sms to toggle
     */
    fun toggleFavorite(sms: Sms) {
        // Runs on a background thread, so the call returns before the favorite is added or
        // removed.
        doAsync {
            // Whether to add or remove follows what the database currently holds, one toggle at
            // a time.
            synchronized(mDatabase) {
                if (isFavorite(sms.uid)) {
                    removeFavorite(sms.uid)
                } else {
                    addFavorite(sms)
                }
            }
        }
    }

}
