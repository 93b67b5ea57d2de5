/*
 * Shows wallpaper thumbnails in a RecyclerView. Each bound row has Glide fetch the image's small
 * URL into its ImageView, and a tap is passed on as the row's position to whichever
 * OnItemClickListener is set.
 */
package inc.behindmask.lovesms.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.bumptech.glide.Glide

import inc.behindmask.lovesms.R
import inc.behindmask.lovesms.listener.OnItemClickListener
import inc.behindmask.lovesms.model.Image

/**
 * The wallpaper grid: each item is the thumbnail (small URL) of an image of the list it is given.
 */
class GalleryAdapter(private val context: Context, private val images: ArrayList<Image>) :
    RecyclerView.Adapter<GalleryAdapter.ViewHolder>() {
    private var onItemClickListener: OnItemClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_gallery, parent, false)
        return ViewHolder(itemView)
    }

    override fun getItemCount() = images.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Glide ties the request to the adapter's context, and binding a recycled holder replaces
        // the image it showed before.
        Glide.with(context).load(images[position].small).into(holder.thumbnail)
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        onItemClickListener = listener
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val thumbnail: ImageView = itemView.findViewById(R.id.thumbnail)

        init {
            // The listener is read at tap time, so one set after holders exist still gets taps,
            // and with none set a tap does nothing; adapterPosition is the holder's current place
            // in the list.
            itemView.setOnClickListener { onItemClickListener?.onItemClick(adapterPosition) }
        }
    }
}
