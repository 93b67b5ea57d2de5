/*
 * Displays one message full screen, with its count label, a favourite toggle, and copy, share and
 * send actions. newInstance packs the Sms and the count string into the arguments. onViewCreated
 * reads them back in initVariable before initView and initListener use them. That order is
 * required because both lateinit fields must be set first. The favourite state is loaded from
 * DataRepository on a background thread and applied on the UI thread, and taps toggle both the
 * button and the stored flag.
 */
package inc.behindmask.lovesms.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import inc.behindmask.lovesms.R
import inc.behindmask.lovesms.data.AppConstants
import inc.behindmask.lovesms.data.db.AppDatabase
import inc.behindmask.lovesms.data.db.DataRepository
import inc.behindmask.lovesms.data.db.entity.Sms
import inc.behindmask.lovesms.util.AdUtil
import inc.behindmask.lovesms.util.AppUtil
import kotlinx.android.synthetic.main.fragment_fullscreen_sms.*

import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class FullscreenSmsFragment : Fragment() {

    val mRepo = DataRepository(AppDatabase.getInstance())

    /**
     * Reading either field before initVariable, or when the arguments lack its key, throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var sms : Sms
    private lateinit var smsCount : String

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_fullscreen_sms, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initVariable()
        initView()
        initListener()
    }

    private fun initVariable() {
        arguments?.let {
            if (it.containsKey(AppConstants.SMS)) sms = it.getParcelable(AppConstants.SMS)!!
            if (it.containsKey(AppConstants.COUNT)) smsCount = it.getString(AppConstants.COUNT)!!
        }
    }

    private fun initView() {
        messageText?.run {
            text = sms.sms
        }
        count?.run {
            text = smsCount
        }
        doAsync {
            // The lookup runs off the main thread. The safe call on ibFavorite skips the update if
            // the view no longer exists.
            val isFavorite = mRepo.isFavorite(sms.uid)
            uiThread { ibFavorite?.let { it.isActivated = isFavorite } }
        }
    }

    private fun initListener() {
        ibFavorite?.setOnClickListener {
            // The button flips locally rather than re-reading the state from the repository after
            // the toggle.
            it.isActivated = !it.isActivated
            mRepo.toggleFavorite(sms)
            // Favourite and copy taps go through checkAdCount, while share and send do not.
            AdUtil.checkAdCount()
        }
        copy?.setOnClickListener { AppUtil.copySms(sms.sms); AdUtil.checkAdCount() }
        share?.setOnClickListener { AppUtil.shareSms(requireActivity(), sms) }
        send?.setOnClickListener { AppUtil.sendSms(requireActivity(), sms) }
    }

    companion object {

        /**
         * count is a ready-made display string, shown as given in the count view.
         */
        fun newInstance(sms: Sms, count: String) : Fragment {
            val fragment = FullscreenSmsFragment()
            fragment.arguments = bundleOf(AppConstants.SMS to sms, AppConstants.COUNT to count)
            return fragment
        }
    }

}
