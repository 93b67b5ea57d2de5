/*
 * Shows a list of Sms items in a RecyclerView, with one item_sms row per entry that has favorite,
 * copy, share and send buttons. Each ViewHolder sets its click handlers once, when it is created,
 * and looks up its item through adapterPosition at click time, so handlers keep working after the
 * holder is recycled. Share, send and row clicks go to listeners set by the caller, while favorite
 * and copy are handled here. Favorite, copy and row clicks also call AdUtil.checkAdCount.
 */
package inc.behindmask.lovesms.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView

import inc.behindmask.lovesms.R
import inc.behindmask.lovesms.data.db.AppDatabase
import inc.behindmask.lovesms.data.db.DataRepository
import inc.behindmask.lovesms.data.db.entity.Sms
import inc.behindmask.lovesms.listener.OnItemClickListener
import inc.behindmask.lovesms.util.AdUtil
import inc.behindmask.lovesms.util.AppUtil

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class SmsRvAdapter(private val smsList: ArrayList<Sms>) : RecyclerView.Adapter<SmsRvAdapter.ViewHolder>() {
    private var onItemClickListener: OnItemClickListener? = null
    private var onSendListener: OnItemClickListener? = null
    private var onShareListener: OnItemClickListener? = null
    /**
     * Each adapter builds its own repository on the shared database instance, used for toggling
     * and reading favorite state.
     */
    private val mRepo = DataRepository(AppDatabase.getInstance())

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_sms, parent, false)
        return ViewHolder(itemView)
    }

    override fun getItemCount() = smsList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        with(holder) {
            bindView(smsList[position])
        }
    }

    fun setOnShareListener(listener: OnItemClickListener) {
        onShareListener = listener
    }

    fun setOnSendListener(listener: OnItemClickListener) {
        onSendListener = listener
    }

    fun setItemClickListener(listener: OnItemClickListener) {
        onItemClickListener = listener
    }

    inner class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView?.findViewById<ImageButton>(R.id.ibFavorite)?.setOnClickListener {
                // Flips the icon at once, without waiting for a rebind to read the stored state.
                it.isActivated = !it.isActivated
                // The item is looked up by its current position at click time rather than captured
                // at bind time.
                mRepo.toggleFavorite(smsList[adapterPosition])

                AdUtil.checkAdCount()
            }

            itemView?.findViewById<ImageButton>(R.id.copy)?.setOnClickListener {
                AppUtil.copySms(smsList[adapterPosition].sms)

                AdUtil.checkAdCount()
            }

            itemView?.findViewById<ImageButton>(R.id.share)?.setOnClickListener {
                // Listeners get only the position, and a listener that was never set makes the
                // click do nothing.
                onShareListener?.onItemClick(adapterPosition)
            }

            itemView?.findViewById<ImageButton>(R.id.send)?.setOnClickListener {
                onSendListener?.onItemClick(adapterPosition)
            }

            itemView?.setOnClickListener {
                onItemClickListener?.onItemClick(adapterPosition)

                AdUtil.checkAdCount()
            }
        }

        fun bindView(sms: Sms) {
            itemView?.findViewById<TextView>(R.id.messageText)?.text = sms.sms
            // The counter is 1-based, so position 0 in a list of 5 shows "1/5".
            itemView?.findViewById<TextView>(R.id.count)?.text = "${adapterPosition + 1}/${smsList.size}"

            // Favorite state is read off the main thread, then applied on the UI thread if the
            // holder still shows this sms
            doAsync {
                val favorite = mRepo.isFavorite(sms.uid)

                uiThread {
                    // getOrNull gives null for an out-of-range position, and then no flag is
                    // applied.
                    if (smsList.getOrNull(adapterPosition)?.uid == sms.uid)
                        itemView?.findViewById<ImageButton>(R.id.ibFavorite)?.isActivated = favorite
                }
            }
        }
    }
}
