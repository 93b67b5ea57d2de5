/*
 * Opens a pager of messages of one language and favorites mode at a given position. The intent's
 * extras pick the list, and a background task fills smsList through SmsFragment.loadSms. Only
 * then, on the UI thread, is the adapter made and the start page chosen.
 */
package inc.behindmask.lovesms.activity

import android.os.Bundle
import android.support.v7.app.AppCompatActivity

import inc.behindmask.lovesms.R
import inc.behindmask.lovesms.adapter.SmsVpAdapter
import inc.behindmask.lovesms.data.AppConstants
import inc.behindmask.lovesms.data.db.AppDatabase
import inc.behindmask.lovesms.data.db.DataRepository
import inc.behindmask.lovesms.data.db.entity.Sms
import inc.behindmask.lovesms.fragment.SmsFragment

import kotlinx.android.synthetic.main.activity_sms_slider.*

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

/**
 * Pages through the messages of one language and mode, the same list as SmsFragment shows, opening
 * at the tapped one.
 */
class SmsSliderActivity : AppCompatActivity() {

    private val smsList = ArrayList<Sms>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sms_slider)
        val language = intent.getStringExtra(AppConstants.LANGUAGE)
        val isFavorite = intent.getBooleanExtra(AppConstants.IS_FAVORITE, false)
        // Loaded off the main thread; the pager gets the list once it is complete.
        doAsync {
            // smsList is handed in to be filled, and nothing reads it until this call has
            // returned.
            SmsFragment.loadSms(resources, DataRepository(AppDatabase.getInstance()), language, isFavorite, smsList)
            uiThread {
                vpSms.adapter = SmsVpAdapter(supportFragmentManager, smsList)
                // This is set after the adapter, since a pager without one has no page to move to;
                // a missing POSITION extra opens the first page.
                vpSms.currentItem = intent.getIntExtra(AppConstants.POSITION, 0)
            }
        }
    }
}
