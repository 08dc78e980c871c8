/*
 * Shows each CountryCodeModel from the given list as a row inflated from item_country, with the
 * name and the dialling code formatted through the country_dial_code string. A tap on a row passes
 * that country's isoCode to the OnCountryClick listener. The list is held by reference, not
 * copied, so whoever changes it must call the adapter's notify methods before the rows follow.
 */
package com.renvaria.android.leonardo.onboarding.phonevalidation.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renvaria.android.timex.R
import com.renvaria.utils.model.CountryCodeModel

/** Rows of the country picker: name and dialling code; a tap hands the country's ISO code on. */
class CountryAdapter(
    private val countries: ArrayList<CountryCodeModel>,
    private val context: Context,
    private val listener: OnCountryClick
) : RecyclerView.Adapter<CountryAdapter.CountryViewHolder>() {

    interface OnCountryClick {
        fun onCountryClick(isoCode: String)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CountryViewHolder =
        CountryViewHolder(LayoutInflater.from(context).inflate(R.layout.item_country, parent, false))

    override fun onBindViewHolder(holder: CountryViewHolder, position: Int) {
        val country = countries[position]
        holder.name.text = country.countryName
        holder.code.text = context.getString(R.string.country_dial_code, country.countryCode)
        // The listener is set again on each bind, so a recycled row reports the country it now
        // shows.
        holder.itemView.setOnClickListener { listener.onCountryClick(country.isoCode) }
    }

    override fun getItemCount(): Int = countries.size

    class CountryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The views are looked up once per holder, not on every bind.
         */
        val name: TextView = itemView.findViewById(R.id.tv_country_name)
        val code: TextView = itemView.findViewById(R.id.tv_country_code)
    }
}
