/*
 * Shows SMS messages in a vertical RecyclerView: either one language's built-in messages, read
 * from string array resources, or that language's favorites from the repository. newInstance puts
 * the language and favorite flag into the arguments, and onViewCreated reads them back before
 * anything loads. Loading runs in the background into a scratch list, which is then copied into
 * smsList on the UI thread. The adapter shows smsList, and its click callbacks index into it to
 * share or send a message, or to open SmsSliderActivity.
 */
package inc.behindmask.lovesms.fragment

import android.content.res.Resources
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.content.Intent

import inc.behindmask.lovesms.R
import inc.behindmask.lovesms.activity.SmsSliderActivity
import inc.behindmask.lovesms.adapter.SmsRvAdapter
import inc.behindmask.lovesms.data.AppConstants
import inc.behindmask.lovesms.data.db.AppDatabase
import inc.behindmask.lovesms.data.db.DataRepository
import inc.behindmask.lovesms.data.db.entity.Sms
import inc.behindmask.lovesms.listener.OnItemClickListener
import inc.behindmask.lovesms.util.AppUtil

import kotlinx.android.synthetic.main.fragment_sms.*

import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class SmsFragment : Fragment() {

    private var isFavoriteFragment = false
    private var language: String? = null
    private var rvAdapter: SmsRvAdapter? = null
    private val mContext by lazy { requireContext() }
    /**
     * The adapter holds this same list instance, so adding to it here and then notifying updates
     * the rows, and click positions index into it.
     */
    private val smsList = ArrayList<Sms>()
    private val mRepo = DataRepository(AppDatabase.getInstance())

    companion object {
        fun newInstance(language: String, isFavoriteFragment: Boolean): Fragment {
            val frag = SmsFragment()
            // The arguments bundle is kept when the system recreates the fragment, so the language
            // and mode survive.
            frag.arguments = bundleOf(AppConstants.LANGUAGE to language, AppConstants.IS_FAVORITE to isFavoriteFragment)
            return frag
        }

        // Fills smsList with the messages of a language, or in favorites mode with its favorites.
        // Also used by SmsSliderActivity.
        fun loadSms(resources: Resources, mRepo: DataRepository, language: String?, isFavorite: Boolean,
                    smsList: ArrayList<Sms>) {
            if (!isFavorite)
                getSms(resources, language, smsList)
            else
                getFavorite(mRepo, language, smsList)
        }

        private fun getSms(resources: Resources, language: String?, smsList: ArrayList<Sms>) {
            // A language that matches none of the four constants gives null, so no array is read
            // and nothing is added.
            val messages = when (language) {
                AppConstants.BANGLISH -> R.array.banglishMessages
                AppConstants.ENGLISH -> R.array.englishMessages
                AppConstants.BANGLA -> R.array.banglaMessages
                AppConstants.HINDI -> R.array.hindiMessages
                else -> null
            }?.let { resources.getStringArray(it) }
            // Each id is the language followed by the array index, so language "x" at index 3
            // gives id "x3".
            messages?.indices?.forEach { smsList.add(Sms("$language$it", language, messages[it])) }
        }

        // Called from a background task already, so the query runs in place.
        private fun getFavorite(mRepo: DataRepository, language: String?, smsList: ArrayList<Sms>) {
            // A null language leaves the list unchanged.
            language?.let { smsList.addAll(mRepo.getFavorites(it)) }
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_sms, container, false)
    }

    override fun onViewCreated(
            view: View, savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        // initVariable must run first, because initView binds the adapter it creates and loads
        // using the language and mode it reads.
        initVariable()
        initView()
        initListener()
    }

    private fun initVariable() {
        // The adapter wraps smsList rather than a copy, so later addAll calls show up after a
        // notify.
        rvAdapter = SmsRvAdapter(smsList)
        // Keys that are absent keep the defaults: null language and non-favorite mode.
        arguments?.let {
            if (it.containsKey(AppConstants.LANGUAGE))
                language = it.getString(AppConstants.LANGUAGE)
            if (it.containsKey(AppConstants.IS_FAVORITE))
                isFavoriteFragment = it.getBoolean(AppConstants.IS_FAVORITE)
        }
    }

    private fun initView() {
        rvSms.layoutManager = LinearLayoutManager(mContext)
        rvSms.adapter = rvAdapter
        // Loading runs off the main thread; the adapter's list is filled and notified only on the
        // UI thread.
        doAsync {
            // The background thread fills its own list, so the adapter's list is never changed off
            // the UI thread.
            val loaded = ArrayList<Sms>()
            loadSms(resources, mRepo, language, isFavoriteFragment, loaded)
            uiThread {
                smsList.addAll(loaded)
                rvAdapter?.notifyDataSetChanged()
                // The empty-state text is shown only in favorites mode, and only when nothing
                // loaded.
                if (isFavoriteFragment && smsList.isEmpty())
                    tvNoFavorites?.visibility = View.VISIBLE
            }
        }
    }

    private fun initListener() {
        rvAdapter?.setOnShareListener(object : OnItemClickListener {
            override fun onItemClick(position: Int) =
                    AppUtil.shareSms(requireActivity(), smsList[position])
        })
        rvAdapter?.setOnSendListener(object : OnItemClickListener {
            override fun onItemClick(position: Int) =
                    AppUtil.sendSms(requireActivity(), smsList[position])
        })
        rvAdapter?.setItemClickListener(object : OnItemClickListener {
            // Passes the language, mode and tapped position so the slider can rebuild the same
            // list with loadSms and open at that item.
            override fun onItemClick(position: Int) =
                    startActivity(Intent(requireActivity(), SmsSliderActivity::class.java)
                            .putExtra(AppConstants.LANGUAGE, language)
                            .putExtra(AppConstants.IS_FAVORITE, isFavoriteFragment)
                            .putExtra(AppConstants.POSITION, position)
                    )
        })
    }

    override fun onResume() {
        // Redraws the rows from smsList each time the fragment resumes.
        rvAdapter?.notifyDataSetChanged()
        super.onResume()
    }
}
