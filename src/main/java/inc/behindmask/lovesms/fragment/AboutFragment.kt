/*
 * Shows an untitled About dialog whose description, underlined links and close button are wired up
 * in onViewCreated, after the layout is inflated. The page link builds an ACTION_VIEW intent from
 * facebookPageURL, which picks a deep link or a web address based on whether the Facebook app is
 * installed and on its versionCode. The site link opens WEBSITE_URL through a chooser. Views are
 * reached through Kotlin synthetic accessors, so they can only be used once onCreateView has
 * returned.
 */
package inc.behindmask.lovesms.fragment

import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Paint
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import inc.behindmask.lovesms.R
import kotlinx.android.synthetic.main.fragment_about.*

class AboutFragment : DialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog_NoActionBar_MinWidth)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_about, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // getString with an argument formats app_description, putting the app name into it.
        tvAppDescription?.run { text = getString(R.string.app_description, getString(R.string.app_name)) }

        // OR-ing UNDERLINE_TEXT_FLAG adds the underline and keeps any paint flags already set.
        tvPageLink?.run { paintFlags = tvPageLink.paintFlags or Paint.UNDERLINE_TEXT_FLAG }
        tvSiteLink?.run { paintFlags = tvSiteLink.paintFlags or Paint.UNDERLINE_TEXT_FLAG }

        tvPageLink?.run {
            setOnClickListener {
                val facebookIntent = Intent(Intent.ACTION_VIEW)
                // The getter runs again on each click, so installing or updating the app between
                // clicks changes the URI that opens.
                facebookIntent.data = Uri.parse(facebookPageURL)
                startActivity(facebookIntent)
            }
        }
        tvSiteLink?.run {
            setOnClickListener {
                val siteIntent = Intent(Intent.ACTION_VIEW)
                siteIntent.data = Uri.parse(WEBSITE_URL)
                startActivity(Intent.createChooser(siteIntent, "samplestudio.example"))
            }
        }

        tvClose?.run {
            setOnClickListener { this@AboutFragment.dismiss() }
        }
    }

    // Chooses the URI at call time. An installed app at or above the versionCode threshold gets
    // the facewebmodal link wrapping FACEBOOK_URL. A lower version gets the page-ID link.
    private val facebookPageURL: String
        get() {
            val packageManager = requireContext().packageManager
            try {
                return if (packageManager.getPackageInfo("com.facebook.katana", 0).versionCode >= 3002850) {//newer versions of fb app
                    "fb://facewebmodal/f?href=$FACEBOOK_URL"
                } else {//older versions of fb app
                    "fb://page/$FACEBOOK_PAGE_ID"
                }
            } catch (e: PackageManager.NameNotFoundException) {
                // getPackageInfo throws when the app is missing, so the web URL is used.
                return FACEBOOK_URL//normal web url
            }
        }

    companion object {
        const val FACEBOOK_URL = "https://www.facebook.com/SampleStudio"
        const val FACEBOOK_PAGE_ID = "SampleStudio"
        const val WEBSITE_URL = "http://www.samplestudio.example"
    }
}
