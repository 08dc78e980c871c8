/*
 * Binds each AppNotificationData entry in the list to one row holding the app's name, icon and a
 * switch. The icon is looked up from the package manager by package name, and the switch starts
 * from the stored checked state. Toggling a switch updates that entry and then passes the whole
 * list, the package name and the new state to the listener's saveAppData.
 */
package com.renvaria.android.leonardo.more

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renvaria.android.timex.R
import com.renvaria.covepreferences.data.AppNotificationData

/**
 * The list is kept by reference, and switch toggles call setChecked on its entries.
 */
class AdapterAppList(private val context: Context, private val appNotifications: List<AppNotificationData>,
    private val appNotificationListener: AppNotificationInterface) : RecyclerView.Adapter<AdapterAppList.MyViewHolder>() {

    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var appName: TextView = view.findViewById(R.id.noti_item_tv_content)
        var appIcon: ImageView = view.findViewById(R.id.noti_item_icon)
       var checkBox: Switch = view.findViewById(R.id.noti_item_esw)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.activity_noti_item, parent, false)

        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val appNotificationData = appNotifications.get(position)
        holder.appIcon.visibility = View.VISIBLE
        // Clearing first keeps a recycled row from showing the previous app's icon if the lookup
        // fails.
        holder.appIcon.setImageDrawable(null)
        holder.appName.text = appNotificationData.getAppName()
        // A recycled holder still carries the listener bound to its previous position
        holder.checkBox.setOnCheckedChangeListener(null)
        holder.checkBox.isChecked = appNotificationData.getChecked()

        // The lookup throws when the package is not installed; the row then keeps an empty icon.
        try {
            val info = context.packageManager.getApplicationInfo(appNotificationData.getPackageName(), 0)
            holder.appIcon.setImageDrawable(context.packageManager.getApplicationIcon(info))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Set only after isChecked is assigned, so binding itself never triggers a save.
        holder.checkBox.setOnCheckedChangeListener { _, isChecked ->
            appNotifications.get(position).setChecked(isChecked)
            appNotificationListener.saveAppData(appNotifications,appNotificationData.getPackageName(),isChecked)

        }
    }

    override fun getItemCount(): Int {
        return appNotifications.size
    }

}
