/*
 * Shows a two-column grid of wallpaper thumbnails parsed from a JSON array that Volley fetches.
 * The images list is shared by GalleryAdapter and the click listener. fetchImages refills that
 * list in the response callback and then notifies the adapter. Tapping a tile opens
 * WallpaperSliderActivity with the whole list and the tapped index. When there is no network, a
 * lasting snackbar is shown, but the request is still sent.
 */
package inc.behindmask.lovesms.fragment

import android.content.Intent
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.GridLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.android.volley.Response
import com.android.volley.toolbox.JsonArrayRequest

import inc.behindmask.lovesms.R
import inc.behindmask.lovesms.activity.WallpaperSliderActivity
import inc.behindmask.lovesms.adapter.GalleryAdapter
import inc.behindmask.lovesms.app.App
import inc.behindmask.lovesms.data.AppConstants
import inc.behindmask.lovesms.listener.OnItemClickListener
import inc.behindmask.lovesms.model.Image
import inc.behindmask.lovesms.util.isNetworkAvailable

import kotlinx.android.synthetic.main.fragment_wallpaper.*

import org.jetbrains.anko.toast
import org.json.JSONException

class WallpaperFragment : Fragment() {

    private lateinit var mAdapter: GalleryAdapter
    private val mContext by lazy { requireContext() }

    /**
     * The adapter and the slider intent both read this one list, so it is refilled in place, never
     * replaced.
     */
    private var images: ArrayList<Image> = ArrayList()

    companion object {
        // Expected to return an array of objects, each with a "url" object holding "small" and
        // "large" strings.
        const val ENDPOINT =
                "https://content.example/json/Love%20SMS/love_wallpaper.json"
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_wallpaper, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initVariable()
        initView()
        initListener()
        // fetchImages must come after initVariable, because its callback uses the lateinit
        // mAdapter.
        fetchImages()
    }

    private fun initVariable() {
        mAdapter = GalleryAdapter(mContext, images)
    }

    private fun initView() {
        if (!isNetworkAvailable())
            // setDuration overrides LENGTH_LONG, so the bar stays until the user taps the empty
            // DISMISS action, which just closes it.
            Snackbar.make(
                    clayout,
                    "No internet connection",
                    Snackbar.LENGTH_LONG
            ).setAction("DISMISS") {}
                    .setDuration(Snackbar.LENGTH_INDEFINITE)
                    .setActionTextColor(ContextCompat.getColor(mContext, R.color.colorAccent))
                    .show()
        rvWallpapers.layoutManager = GridLayoutManager(mContext, 2)
        rvWallpapers.itemAnimator = DefaultItemAnimator()
        rvWallpapers.adapter = mAdapter
    }

    private fun initListener() {
        mAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(position: Int) =
                    startActivity(Intent(requireActivity(), WallpaperSliderActivity::class.java)
                            .putExtra(AppConstants.POSITION, position)
                            .putExtra(AppConstants.IMAGES, images)
                    )
        })
    }

    private fun fetchImages() {
        // Volley calls both listeners on the main thread. Clearing first keeps a repeated response
        // from adding duplicates.
        val request = JsonArrayRequest(
            ENDPOINT,
            Response.Listener { response ->
                images.clear()
                // looping through all the elements in json array response
                for (i in 0 until response.length()) {
                    // An element without "url", "small" or "large" throws and is skipped, so an
                    // array of 5 with one bad entry yields 4 images.
                    try {
                        // get json object
                        val jsonObject = response.getJSONObject(i)
                        // Image object
                        val nImage = Image().apply {
                            val url = jsonObject.getJSONObject("url")
                            small = url.getString("small")
                            large = url.getString("large")
                        }
                        images.add(nImage)
                    } catch (e: JSONException) {
                    }
                }
                // Notified once after the whole loop, not per item.
                mAdapter.notifyDataSetChanged()
                // hide the progress bar, unless the view is gone already
                progressBar?.visibility = View.GONE
            },
            Response.ErrorListener {
                // Safe calls are used because the view or context may already be gone when the
                // error arrives.
                progressBar?.visibility = View.GONE
                context?.toast("Failed to load wallpapers.")
            }
        )
        // Adding request to request queue
        App.getInstance().addToRequestQueue(request)
    }
}
