/*
 * Callback for a click on an item, identified by its position.
 */
package inc.behindmask.lovesms.listener

interface OnItemClickListener {
    fun onItemClick(position: Int)
}
