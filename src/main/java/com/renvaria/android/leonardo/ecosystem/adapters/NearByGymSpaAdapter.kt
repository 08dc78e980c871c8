/*
 * Binds a list of GymSpaData to rows: onCreateViewHolder inflates a row and looks up its five
 * views once, and onBindViewHolder fills them from the place at that position. The adapter reads
 * the caller's mutable list directly, so the caller must notify it after changing the list.
 */
package com.renvaria.android.leonardo.ecosystem.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RatingBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renvaria.android.leonardo.ecosystem.model.GymSpaData
import com.renvaria.android.timex.R

/** Rows of nearby gyms or spas: name, address, rating, distance and whether open now. */
class NearByGymSpaAdapter(private val context: Context, private val places: MutableList<GymSpaData>) :
    RecyclerView.Adapter<NearByGymSpaAdapter.ViewHolder>() {

    /**
     * The views are found once per row and reused each time the row is bound to another place.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val name: TextView = itemView.findViewById(R.id.tv_place_name)
        val address: TextView = itemView.findViewById(R.id.tv_place_address)
        val rating: RatingBar = itemView.findViewById(R.id.rb_place_rating)
        val distance: TextView = itemView.findViewById(R.id.tv_place_distance)
        val open: TextView = itemView.findViewById(R.id.tv_place_open)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.row_nearby_gym_spa, parent, false))

    override fun getItemCount() = places.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val place = places[position]
        holder.name.text = place.name
        holder.address.text = place.address
        holder.rating.rating = place.ratings.toFloat()
        // The distance is passed as a Double format argument, so the distance_km string decides
        // how it is rounded.
        holder.distance.text = context.getString(R.string.distance_km, place.distance)
        holder.open.setText(if (place.isOpenNow) R.string.open_now else R.string.closed_now)
    }
}
