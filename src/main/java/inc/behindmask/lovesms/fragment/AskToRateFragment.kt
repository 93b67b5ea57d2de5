/*
 * Shows an untitled rating prompt with a cover image and two buttons. Each button dismisses the
 * dialog and then reports the choice to an OnRateListener. Callers open it through showDialog,
 * which stores the listener before calling show. If it is opened with plain show, the listener
 * stays null and taps only dismiss. onResume then sets the dialog window to a fixed width.
 */
package inc.behindmask.lovesms.fragment

import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import com.bumptech.glide.Glide

import inc.behindmask.lovesms.R
import inc.behindmask.lovesms.listener.OnRateListener
import inc.behindmask.lovesms.util.toPx
import kotlinx.android.synthetic.main.fragment_ask_to_rate.*

class AskToRateFragment : DialogFragment() {

    // Set only by showDialog. While it is null, both buttons just close the dialog.
    private var onRateListener: OnRateListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog_NoActionBar_MinWidth)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_ask_to_rate, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initListener()
    }

    private fun initView() {
        // Glide loads the drawable into ivCover tied to this context, not by a direct
        // setImageResource.
        Glide
            .with(requireContext())
            .load(R.drawable.img_ask_to_rate)
            .into(ivCover)
    }

    private fun initListener() {
        btnOk?.run {
            setOnClickListener {
                // dismiss is called before the callback, so the listener runs while the dialog is
                // already closing.
                this@AskToRateFragment.dismiss()
                onRateListener?.onRateNow()
            }
        }

        tvNo?.run {
            setOnClickListener {
                this@AskToRateFragment.dismiss()
                onRateListener?.onRateLater()
            }
        }
    }

    // The listener must be assigned before show, so it is already set by the time the views get
    // their click handlers.
    fun showDialog(manager: FragmentManager?, tag: String?, listener: OnRateListener) {
        this.onRateListener = listener
        show(manager, tag)
    }

    override fun onResume() {
        super.onResume()
        // The attributes are read, changed and assigned back, because the new size only takes
        // effect on that assignment. This is done in onResume, when the dialog and its window
        // exist.
        val params : WindowManager.LayoutParams? = dialog.window?.attributes
        // The width comes from 300.toPx(), and the height wraps the content.
        params?.width = 300.toPx()
        params?.height = WindowManager.LayoutParams.WRAP_CONTENT
        dialog.window?.attributes = params
    }
}
