/*
 * Shows scanned BLE devices in a RecyclerView as cards, with at most one row highlighted as
 * selected. Callers fill the list by appending one device or replacing all of them, and each
 * change triggers a full rebind. Tapping a row records its position, passes that device to the
 * registered selection listener, then rebinds every row so only the tapped one stays highlighted.
 * The listener must be set before any tap, because the click handler reads the lateinit field.
 */
package com.renvaria.android.leonardo.onboarding.paring.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.renvaria.android.bleabstract.models.BleDevice
import com.renvaria.sdk.ble.R
import com.renvaria.utils.utility.AppUtils

class DeviceListAdapter(val context: Context) :
    RecyclerView.Adapter<DeviceListAdapter.DeviceViewHolder>() {

    lateinit var mDeviceSelectionListner:DeviceSelectionListner
    val devices=ArrayList<BleDevice>()
    /**
     * -1 means no row is selected; the value is a list index, so replacing the list does not clear
     * it.
     */
    var selectedItemPosition=-1

    /**
     * Appends without checking for duplicates, so a device reported twice appears twice.
     */
    fun addDeviceList(devicesList:BleDevice)
    {
        devices.add(devicesList)
        notifyDataSetChanged()
    }
    /**
     * Copies the given devices into the adapter's own list, so later changes to the caller's list
     * do not show here.
     */
    fun setDeviceList(devicesList:List<BleDevice>)
    {
        devices.clear()
        devices.addAll(devicesList)
        notifyDataSetChanged()
    }
    interface DeviceSelectionListner{
        fun onDeviceSelected(device:BleDevice)
    }

    fun setDeviceSelectionListner(deviceSelectionListner:DeviceSelectionListner)
    {
        this.mDeviceSelectionListner=deviceSelectionListner;
    }

    override fun onBindViewHolder(holder: DeviceViewHolder, position: Int) {

        // Fall back to the MAC address when the device has no name
        if (!AppUtils.isEmpty(devices.get(position).getmDevice().name)){
            holder.deviceName.text = devices.get(position).getmDevice().name
        }else{
            holder.deviceName.text = devices.get(position).getmDevice().address
        }

        // Both branches set the text color, card color and icon, so a recycled view never keeps
        // the look of a row it showed before.
        if(selectedItemPosition==position)
        {
            holder.deviceName.setTextColor(ContextCompat.getColor(context, R.color.white));
            holder.cv_device_item.setCardBackgroundColor(ContextCompat.getColor(context, com.renvaria.virtualrun.R.color.colorPrimary));
            holder.device_selection_img.setImageResource(com.renvaria.android.timex.R.drawable.device_selected_checkbox);
        }
        else{
            holder.deviceName.setTextColor(ContextCompat.getColor(context, com.renvaria.virtualrun.R.color.color_6c6c6c));
            holder.cv_device_item.setCardBackgroundColor(ContextCompat.getColor(context, R.color.white));
            holder.device_selection_img.setImageResource(com.renvaria.android.timex.R.drawable.device_unselected_checkbox);
        }

        // The handler keeps the position from bind time, which stays valid because every list
        // change and selection rebinds all rows.
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if(mDeviceSelectionListner!=null)
                {
                    // Example: with row 0 selected, tapping row 2 sets this to 2, sends
                    // devices[2], and the rebind turns row 0 white and row 2 primary.
                    selectedItemPosition=position
                    mDeviceSelectionListner.onDeviceSelected(devices.get(position));
                    notifyDataSetChanged()
                }
            }
        })

    }

    override fun getItemCount():Int {
            return devices.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeviceViewHolder {
        val view: View =
            LayoutInflater.from(context).inflate(com.renvaria.android.timex.R.layout.device_list_item, parent, false);
      return DeviceViewHolder(view);
    }

    /**
     * Looks up the three views once per holder, so binding does not repeat findViewById.
     */
    class DeviceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var deviceName: TextView = itemView.findViewById(com.renvaria.android.timex.R.id.tv_device_name)
        var cv_device_item: CardView = itemView.findViewById(com.renvaria.android.timex.R.id.cv_device_item)
        var device_selection_img: ImageView = itemView.findViewById(com.renvaria.android.timex.R.id.device_selection_img)
    }



}
