/*
 * Shows one wallpaper image full screen and lets the host save it to public storage, share it, or
 * set it as the system wallpaper. The Image arrives through the arguments that newInstance sets,
 * and onViewCreated reads it, starts a Glide bitmap load and wires the tap listener. mBitmap is
 * the shared state: the three actions only toast until onResourceReady has stored it. Each action
 * shows the progress bar, works inside doAsync, then hides the bar and reports back on the UI
 * thread. Closing the success dialog, or returning from the share chooser, calls
 * AdUtil.checkAdCount.
 */
package inc.behindmask.lovesms.fragment

import android.app.Activity
import android.app.WallpaperManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.support.v4.app.Fragment
import android.support.v4.content.FileProvider
import android.support.v7.app.AlertDialog
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import inc.behindmask.lovesms.R
import inc.behindmask.lovesms.data.AppConstants
import inc.behindmask.lovesms.model.Image
import inc.behindmask.lovesms.util.AdUtil
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.toast
import org.jetbrains.anko.uiThread

class FullscreenWallpaperFragment : Fragment() {

    /**
     * Set in onAttach from the host context and used to pass taps on the image up to the host.
     */
    private var onWallpaperClickListener: OnWallpaperClickListener? = null

    private var image: Image? = null

    /**
     * Lazy, so it resolves on first use, which may be inside a doAsync block; requireActivity
     * throws IllegalStateException if the fragment is detached at that moment.
     */
    private val mActivity: Activity by lazy { requireActivity() }
    private val mContext: Context by lazy { requireContext() }

    /**
     * Null until Glide delivers the bitmap; the three public actions use it as their gate.
     */
    var mBitmap: Bitmap? = null

    interface OnWallpaperClickListener {
        fun onWallpaperClick()
    }

    companion object {
        fun newInstance(wallpaper: Image): FullscreenWallpaperFragment {
            // The key has to match the one initVariable reads, and getParcelable there requires
            // Image to be Parcelable.
            val bundle = bundleOf(AppConstants.WALLPAPER to wallpaper)
            val fragment = FullscreenWallpaperFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_fullscreen_wallpaper, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Order matters: initView loads image, so initVariable must run first; both later steps
        // use view!!, which is set only once onCreateView has returned.
        initVariable()
        initView()
        initListener()
    }

    private fun initVariable() {
        // Stays null without arguments, and then Glide is given a null model.
        image = arguments?.getParcelable(AppConstants.WALLPAPER)
    }

    private fun initView() {
        // Tied to this fragment, so the load is cleared when the pager destroys the page.
        Glide.with(this)
                .asBitmap()
                .load(image?.large)
                .into(object : SimpleTarget<Bitmap>() {
                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        hideProgressBar()
                        // The callback can arrive after detach, when context is null, so the toast
                        // is skipped then.
                        context?.let { it.toast("Failed to load wallpaper.") }
                        super.onLoadFailed(errorDrawable)
                    }

                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        hideProgressBar()
                        view!!.findViewById<ImageView>(R.id.ivWallpaper)?.setImageBitmap(resource)
                        // From here on download, share and set go past their "not loaded" branch.
                        mBitmap = resource
                    }
                })
    }

    private fun initListener() {
        // Does nothing if no listener was set.
        view!!.findViewById<ImageView>(R.id.ivWallpaper)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                onWallpaperClickListener?.onWallpaperClick()
            }
        })
    }

    fun downloadWallpaper() {

        if (mBitmap != null) {

            showProgressBar()

            doAsync {
                try {
                    // Targets Pictures/<app name>; mkdir creates only the last level, so Pictures
                    // itself must already exist.
                    val path = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), getString(R.string.app_name))
                    if (!path.exists()) {
                        path.mkdir()
                    }
                    // Named after the current millis, e.g. "1700000001234.png", so no save
                    // overwrites an earlier one.
                    val fileName = "${System.currentTimeMillis()}${AppConstants.EXT_PNG}"
                    val file = File(path, fileName)
                    // use closes the stream even when compress throws; PNG is lossless, so the
                    // quality value 100 is ignored.
                    FileOutputStream(file).use { outputStream ->
                        (mBitmap as Bitmap).compress(Bitmap.CompressFormat.PNG, 100, outputStream)
                        outputStream.flush()
                    }

                    // Let the media scanner pick up the saved file
                    val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                    // A file Uri of the new PNG, so the media scanner indexes it and it appears in
                    // gallery apps.
                    intent.data = Uri.fromFile(file)
                    mActivity.sendBroadcast(intent)

                    uiThread {
                        hideProgressBar()
                        showDialog("Wallpaper saved.")
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                    uiThread {
                        hideProgressBar()
                        mContext.toast("Saving wallpaper failed.")
                    }
                }
            }

        } else {
            mContext.toast("Wallpaper in not loaded.")
        }

    }

    fun shareWallpaper() {

        if (mBitmap != null) {
            showProgressBar()
            doAsync {
                // The write runs off the main thread; saveTempImage returns null when an
                // IOException occurs.
                val uri = saveTempImage(mBitmap as Bitmap)
                uiThread {
                    hideProgressBar()
                    // launchShareIntent returns Unit, so the elvis branch runs only when uri is
                    // null.
                    uri?.let {
                        launchShareIntent(it)
                    } ?: mContext.toast("Sharing wallpaper failed.")
                }
            }

        } else {
            mContext.toast("Wallpaper in not loaded.")
        }

    }

    fun setWallpaper() {
        if (mBitmap != null) {

            showProgressBar()

            doAsync {
                try {
                    // Any Exception here goes to the failure toast, a wider catch than the
                    // IOException one in downloadWallpaper.
                    WallpaperManager.getInstance(mContext).setBitmap(mBitmap)
                    uiThread {
                        hideProgressBar()
                        showDialog("Wallpaper is set.")
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    uiThread {
                        hideProgressBar()
                        mContext.toast("Setting wallpaper failed.")
                    }
                }
            }

        } else {
            mContext.toast("Wallpaper in not loaded.")
        }

    }

    internal fun showDialog(message: String) {
        val dialog = AlertDialog.Builder(mContext)
                .setMessage(message)
                .create()

        // The dialog is built either way but shown only while the fragment is attached; the
        // dismiss listener set afterwards still applies.
        if (isAdded) dialog.show()

        dialog.setOnDismissListener {
            AdUtil.checkAdCount()
        }
    }

    private fun showProgressBar() {
        view!!.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.VISIBLE
    }

    internal fun hideProgressBar() {
        view!!.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
    }

    internal fun launchShareIntent(uri: Uri) {
        val shareIntent = Intent()
        shareIntent.action = Intent.ACTION_SEND
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // Asks the resolver for the Uri's MIME type, which for these files is expected to be
        // image/png.
        shareIntent.setDataAndType(uri, mActivity.contentResolver.getType(uri))
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri)

        val chooser = Intent.createChooser(shareIntent, "Share Wallpaper")
        // onActivityResult uses neither the request code 200 nor the result code; it only calls
        // checkAdCount.
        startActivityForResult(chooser, 200)
    }

    // Writes the bitmap to the cache dir and returns a shareable content Uri, or null on failure
    internal fun saveTempImage(image: Bitmap): Uri? {

        // Files go under cacheDir/images; mkdirs creates any missing parents, and its false return
        // when the folder already exists is ignored.
        val imagesFolder = File(mContext.cacheDir, "images")
        var uri: Uri? = null

        try {
            imagesFolder.mkdirs()
            val file = File(imagesFolder, "${System.currentTimeMillis()}${AppConstants.EXT_PNG}")

            // Same PNG write as the download path; the quality value 90 has no effect on PNG
            // output.
            FileOutputStream(file).use { stream ->
                image.compress(Bitmap.CompressFormat.PNG, 90, stream)
                stream.flush()
            }

            // The authority must belong to a FileProvider whose paths cover cacheDir/images, or
            // getUriForFile throws IllegalArgumentException.
            uri = FileProvider.getUriForFile(mContext, "com.crossappers.love_sms_provider", file)

        } catch (e: IOException) {
            Log.d("loggg", "IOException while trying to write file for sharing: " + e.message)
        }

        return uri
    }

    override fun onAttach(context: Context?) {
        try {
            // A host that does not implement the interface fails fast here with a message naming
            // the context.
            onWallpaperClickListener = context as OnWallpaperClickListener
        } catch (e: ClassCastException) {
            throw ClassCastException("$context must implement OnWallpaperClickListener")
        }
        super.onAttach(context)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Runs for every result, including cancelled shares.
        AdUtil.checkAdCount()
    }
}
