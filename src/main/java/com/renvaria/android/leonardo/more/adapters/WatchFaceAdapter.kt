/*
 * Shows watch face drawables from imageList in a RecyclerView, sizing each item from the screen
 * width and marking one chosen position with an overlay image. onCreateViewHolder reads the screen
 * width into shared state, and onBindViewHolder uses it for the item width. Tapping an item stores
 * its position, redraws every item and passes the position to the optional listener.
 */
package com.renvaria.android.leonardo.more.adapters

import android.app.Activity
import android.content.Context
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import com.renvaria.android.timex.R

class WatchFaceAdapter(
    mContext: Context,
    var imageList: IntArray,
    var activity: Activity
) :
    RecyclerView.Adapter<WatchFaceAdapter.WatchImageHolder>() {
    /**
     * Stays 0 until the first onCreateViewHolder call, so item widths depend on a holder having
     * been created first.
     */
    private var screenWidth = 0

    /**
     * -1 matches no position, so no overlay is visible.
     */
    var mSelectedPosition = -1

    /**
     * Setting this redraws every item so the overlay moves; writing mSelectedPosition directly
     * does not redraw.
     */
    var selectedPosition: Int
        get() = mSelectedPosition
        set(value) {
            mSelectedPosition = value
            notifyDataSetChanged()
        }
    var listener: onItemClickListener? = null
    override fun getItemCount(): Int {
        return imageList.size
    }

    fun setOnWatchFaceClickListener(onItemClickListener: onItemClickListener?) {
        listener = onItemClickListener
    }

    override fun onBindViewHolder(holder: WatchImageHolder, position: Int) {
        // Each item takes about 1/3.43 of the screen width
        val imageWidth = screenWidth / 3.43

        val layoutParams = holder.watchItemParentView1.layoutParams
        layoutParams.height =  layoutParams.height
        layoutParams.width = imageWidth.toInt()

        // The RelativeLayout's params object is set on the item root, so the root takes the
        // computed width.
        holder.itemView.layoutParams = layoutParams

        holder.watchImage.setImageResource(imageList[position])
        // The lambda keeps the position from this bind.
        holder.itemView.setOnClickListener {
            mSelectedPosition = position
            notifyDataSetChanged()
            if (listener != null) {
                listener!!.onItemClick(position)
            }
        }

        // INVISIBLE keeps the overlay's space in the layout.
        holder.watchImageSelected.visibility =
            if (mSelectedPosition == position) View.VISIBLE else View.INVISIBLE
        holder.watchImageSelected.isClickable = mSelectedPosition == position
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): WatchImageHolder {
        val displayMetrics = DisplayMetrics()
        activity. windowManager.defaultDisplay.getMetrics(
            displayMetrics
        )
        screenWidth = displayMetrics.widthPixels
        val view =
            LayoutInflater.from(viewGroup.context).inflate(R.layout.watch_face_item, null)

        return WatchImageHolder(view)
    }

    class WatchImageHolder(view: View) :
        RecyclerView.ViewHolder(view) {
        val watchImage: ImageView = view.findViewById(R.id.iv_watchimage)
        val watchImageSelected: ImageView = view.findViewById(R.id.iv_watchimage_selected)
        val watchItemParentView : LinearLayout =  view.findViewById(R.id.watch_item_view)
        val watchItemParentView1 : RelativeLayout =  view.findViewById(R.id.watch_item_view_rel)

    }
    interface onItemClickListener {
        fun onItemClick(position: Int)
    }
}
