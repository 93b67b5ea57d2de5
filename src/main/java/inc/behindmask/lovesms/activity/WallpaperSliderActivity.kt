/*
 * Shows a swipeable full-screen gallery of the images passed in the launching intent, opening at a
 * given index, with a position label, a banner ad and a no-connection snackbar. onCreate reads the
 * extras, builds the pager and then wires the buttons. Download, share and set-wallpaper are all
 * handed to the FullscreenWallpaperFragment at the current pager position. Download and share
 * first check storage permission and, if it is missing, resume from onRequestPermissionsResult
 * using the request code. Tapping a wallpaper toggles the top bar and set button, and any page
 * change fades them out.
 */
package inc.behindmask.lovesms.activity

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Bundle
import android.support.design.widget.CoordinatorLayout
import android.support.design.widget.Snackbar
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import inc.behindmask.lovesms.R
import inc.behindmask.lovesms.adapter.WallpaperVpAdapter
import inc.behindmask.lovesms.data.AppConstants
import inc.behindmask.lovesms.fragment.FullscreenWallpaperFragment
import inc.behindmask.lovesms.model.Image
import inc.behindmask.lovesms.util.AdUtil
import inc.behindmask.lovesms.util.askStoragePermission
import inc.behindmask.lovesms.util.isNetworkAvailable
import inc.behindmask.lovesms.util.isStoragePermissionGranted

class WallpaperSliderActivity : AppCompatActivity(), FullscreenWallpaperFragment.OnWallpaperClickListener {
    private val mContext : Context by lazy { this }
    private val mActivity : Activity by lazy { this }

    private var vpAdapter : WallpaperVpAdapter ?= null
    /**
     * Current page index, shared by the label, the pager start page and every fragment lookup;
     * stays 0 when the intent has no position extra.
     */
    private var position : Int = 0
    private var images : ArrayList<Image> = arrayListOf()
    private var isActionVisible : Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Order matters: initVariable fills position and images before initView uses them for the
        // label and adapter, and initListener needs the layout that initView sets.
        initVariable()
        initView()
        initListener()
    }

    private fun initVariable() {
        val bundle = intent.extras
        if (bundle != null) {
            if (bundle.containsKey(AppConstants.POSITION)){
                position = bundle.getInt(AppConstants.POSITION)
            }

            if (bundle.containsKey(AppConstants.IMAGES)){
                images = bundle.getParcelableArrayList(AppConstants.IMAGES)
            }
        }
    }

    private fun initView() {
        setContentView(R.layout.activity_wallpaper_slider)

        // Label shows one-based position over total, e.g. position 2 with 10 images gives "3/10".
        updateLabelCount()

        AdUtil.showBannerAd(findViewById(R.id.adLayout))

        setupViewPager()

        if (!isNetworkAvailable()) {
            Snackbar.make(findViewById<CoordinatorLayout>(R.id.clayout), "No internet connection",
                Snackbar.LENGTH_LONG)
                .setAction("DISMISS") {}
                .setDuration(Snackbar.LENGTH_INDEFINITE)
                .setActionTextColor(Color.RED)
                .show()
        }
    }

    private fun initListener() {
        findViewById<ImageButton>(R.id.ibDownload)?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                if (isStoragePermissionGranted(mContext)) {
                    downloadWallpaper()
                } else {
                    // The request code tells onRequestPermissionsResult which action to resume
                    // once permission is granted.
                    askStoragePermission(mActivity, REQUEST_CODE_DOWNLOAD)
                }
            }
        })

        findViewById<ImageButton>(R.id.ibShare)?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                if (isStoragePermissionGranted(mContext)) {
                    shareWallpaper()
                } else {
                    askStoragePermission(mActivity, REQUEST_CODE_SHARE)
                }
            }
        })

        // Set wallpaper skips the storage check; the safe calls and nullable cast make it a no-op
        // if the adapter or fragment is null.
        findViewById<Button>(R.id.btnSetWallpaper)?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                (vpAdapter?.getFragment(position) as FullscreenWallpaperFragment?)?.setWallpaper()
            }
        })

        findViewById<ViewPager>(R.id.vpWallpaper).addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(selectedPosition: Int) {
                // The parameter is named selectedPosition so this assignment reaches the field
                // rather than a shadowing local.
                position = selectedPosition
                updateLabelCount()
                if (isActionVisible){
                    // Swiping only hides the actions; they come back when the fragment reports a
                    // tap through onWallpaperClick.
                    hideActions()
                }

                // Each page selection is reported to AdUtil.
                AdUtil.checkSwipeCount()
            }
        })
    }

    /**
     * Delegates to the fragment at the current page; a null fragment from getFragment makes this a
     * no-op.
     */
    private fun downloadWallpaper() {
        (vpAdapter?.getFragment(position) as FullscreenWallpaperFragment?)?.downloadWallpaper()
    }

    private fun shareWallpaper() {
        (vpAdapter?.getFragment(position) as FullscreenWallpaperFragment?)?.shareWallpaper()
    }

    private fun updateLabelCount(){
        findViewById<TextView>(R.id.lblCount)?.let { tv ->
            tv.text = String.format("%d/%d", position + 1, images.size)
        }
    }

    private fun setupViewPager() {
        vpAdapter = WallpaperVpAdapter(supportFragmentManager, images)
        findViewById<ViewPager>(R.id.vpWallpaper).adapter = vpAdapter
        // Set after the adapter is attached so the pager opens on the index taken from the intent.
        findViewById<ViewPager>(R.id.vpWallpaper).currentItem = position
    }

    /**
     * Fades with alpha animations, so the views keep their place in the layout.
     */
    private fun hideActions() {
        //Hide Top Bar
        findViewById<RelativeLayout>(R.id.topBar).animate().alpha(0f)

        //Hide Set Wallpaper Button
        findViewById<Button>(R.id.btnSetWallpaper).animate().alpha(0f)

        //Set actionVisible
        isActionVisible = false
    }

    private fun showActions() {
        //Show Top Bar
        findViewById<RelativeLayout>(R.id.topBar).animate().alpha(1f)

        //Show Set Wallpaper Button
        findViewById<Button>(R.id.btnSetWallpaper).animate().alpha(1f)

        //Set actionVisible
        isActionVisible = true
    }

    /**
     * Called by the fragment through OnWallpaperClickListener; toggles based on isActionVisible.
     */
    override fun onWallpaperClick() {
        if (isActionVisible) {
            hideActions()
        } else {
            showActions()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>,
                                            grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first grant result is checked; an empty array, as on a cancelled request, falls
        // to the toast.
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            when(requestCode) {
                // Any other request code is ignored even when permission is granted.
                REQUEST_CODE_SHARE -> shareWallpaper()
                REQUEST_CODE_DOWNLOAD -> downloadWallpaper()
            }
        } else {
            Toast.makeText(this, "Storage permission is required.", Toast.LENGTH_SHORT).show()
        }
    }

    companion object {
        /**
         * Distinct codes let a single permission callback route back to share or download.
         */
        const val REQUEST_CODE_SHARE = 112
        const val REQUEST_CODE_DOWNLOAD = 113
    }
}
