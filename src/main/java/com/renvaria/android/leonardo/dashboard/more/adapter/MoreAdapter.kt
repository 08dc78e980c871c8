/*
 * Builds a menu list from title and icon resource arrays chosen by the connected device type, then
 * hides rows that device type cannot serve. The init block picks the arrays, and imageIds and rows
 * are computed from them afterwards. Every bound or tapped position goes through rows to reach the
 * matching title and icon. A tap reaches the registered ItemClickListener as the row's title text,
 * not its index.
 */
package com.renvaria.android.leonardo.dashboard.more.adapter

import android.content.Context
import android.content.res.TypedArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.renvaria.android.bleabstract.api.BleApiManager
import com.renvaria.android.bleabstract.models.DeviceType
import com.renvaria.android.timex.R
import com.renvaria.covepreferences.SessionManager

class MoreAdapter(val context: Context) : RecyclerView.Adapter<MoreAdapter.ViewHolder>() {
    private val moreStrings: Array<String>
    private val images: TypedArray
    /**
     * Callers get the tapped title string and must match it against string resources to decide
     * what to open.
     */
    interface ItemClickListener {
        fun onItemClick(itemTitle: String)
    }

    private var itemClickListener: ItemClickListener? = null

    /**
     * Runs before the imageIds and rows initializers, which come later in declaration order and
     * read the arrays assigned here. A session device type equal to the smart_t string
     * (case-sensitive) wins, v7 from the BLE manager comes next, and the default is last. Titles
     * and icons use the same test and are read with one index, so the two arrays must line up
     * entry for entry.
     */
    init {
        // Menu titles and icons depend on the connected device type
        if (SessionManager.getInstance(context).deviceType.equals(
                context.resources.getString(R.string.smart_t), false
            )
        )
            moreStrings = context.resources.getStringArray(R.array.more_strings_array_smart_t)
        else if (BleApiManager.getInstance(context).getDeviceType() == DeviceType.v7)
            moreStrings = context.resources.getStringArray(R.array.more_strings_array_v7)
        else
            moreStrings = context.resources.getStringArray(R.array.more_strings_array)


        if (SessionManager.getInstance(context).deviceType.equals(
                context.resources.getString(R.string.smart_t), false
            )
        )
            images = context.resources.obtainTypedArray(R.array.more_images_array_smart_t)
        else if (BleApiManager.getInstance(context).getDeviceType() == DeviceType.v7)
            images = context.resources.obtainTypedArray(R.array.more_images_array_v7)
        else
            images = context.resources.obtainTypedArray(R.array.more_images_array)
    }

    // Icon resource ids copied out of the typed array, which is then recycled.
    private val imageIds: IntArray =
        IntArray(images.length()) { images.getResourceId(it, 0) }.also { images.recycle() }

    // Rows of jobs the band's code cannot serve: watch faces only on the bands that have them; the G215
    // streams no live health.
    private val rows = moreStrings.indices.filter {
        // The device type is read again for each index. Example: for titles [profile, watch face,
        // live health], a G215 keeps only index 0, and a jstyle1963D keeps indices 0 and 2.
        val type = BleApiManager.getInstance(context).getDeviceType()
        (moreStrings[it] != context.getString(R.string.watch_face) || type == DeviceType.jstyle1963D || type == DeviceType.jstyle1963YH) &&
            (moreStrings[it] != context.getString(R.string.live_health_ftu_title) || type != DeviceType.G215)
    }

    fun setItemClickListener(itemClickListener: ItemClickListener?) {
        this.itemClickListener = itemClickListener
    }

    override fun getItemCount(): Int {
        return rows.size
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tv_title: TextView = itemView.findViewById(R.id.tv_title)
        val img_title: ImageView =
            itemView.findViewById<View>(com.renvaria.virtualrun.R.id.img_title) as ImageView
    }

    /**
     * The lambda gets the holder's adapter position at tap time, so a recycled holder reports the
     * row it currently shows.
     */
    fun <T : RecyclerView.ViewHolder> T.listen(event: (position: Int, type: Int) -> Unit): T {
        itemView.setOnClickListener { event.invoke(getAdapterPosition(), getItemViewType()) }
        return this
    }



    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        // The position counts only visible rows, and rows[position] turns it into the index in the
        // full title and icon arrays.
        viewHolder.tv_title.setText(moreStrings[rows[position]])
        viewHolder.img_title.setImageResource(imageIds[rows[position]])
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): ViewHolder {
        val itemView = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.row_more, viewGroup, false)
        // The tap position is mapped through rows in the same way as in binding. If no listener is
        // set, the tap is dropped.
        return ViewHolder(itemView).listen { pos, type ->
            itemClickListener?.onItemClick(moreStrings[rows[pos]])
        }
    }
}
