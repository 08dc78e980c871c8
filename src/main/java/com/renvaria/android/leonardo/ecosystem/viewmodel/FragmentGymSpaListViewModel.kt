/*
 * Links the gym/spa list screen to the Cove nearby-places call. The screen sets its listeners,
 * then calls getList or getFilterList, and both go through fetch. fetch keeps the running call in
 * pendingCall, converts places with toGymSpaData, and on the main thread reports them and then
 * dismisses the dialog.
 */
package com.renvaria.android.leonardo.ecosystem.viewmodel

import android.Manifest
import android.content.Context
import android.location.Location
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.ViewModel
import com.renvaria.android.leonardo.ecosystem.listener.DialogListener
import com.renvaria.android.leonardo.ecosystem.listener.UpdateDataListener
import com.renvaria.android.leonardo.ecosystem.model.GymSpaData
import com.renvaria.android.leonardo.enum_.PermissionType
import com.renvaria.android.leonardo.listener.PermissionListener
import com.renvaria.android.leonardo.listener.checkAndReport
import com.renvaria.android.timex.R
import com.renvaria.coveaccess.CoveApi
import com.renvaria.coveaccess.CoveApiListener
import com.renvaria.coveaccess.ecosystem.GetNearByGymSpaReq
import com.renvaria.coveaccess.ecosystem.GetNearByGymSpaRes
import com.renvaria.coveaccess.model.CoveApiErrorModel
import com.renvaria.coveaccess.utils.CoveCallback
import retrofit2.Call
import java.util.Calendar

/**
 * Nearby gyms and spas from the Cove server. Each place found goes to the screen with its distance
 * from the user and whether it is open now; then the screen hears whether any came and which order
 * was asked for. A newer request replaces one still running, so only the latest answer is listed.
 */
class FragmentGymSpaListViewModel(private val context: Context) : ViewModel() {
    private var dialogListener: DialogListener? = null
    private var updateDataListener: UpdateDataListener? = null
    private var mListener: PermissionListener? = null
    private var pendingCall: Call<GetNearByGymSpaRes>? = null
    private val mainThread = Handler(Looper.getMainLooper())

    fun setDialogListener(listener: DialogListener) {
        dialogListener = listener
    }

    fun setUpdateDataListener(listener: UpdateDataListener) {
        updateDataListener = listener
    }

    fun setMListener(listener: PermissionListener) {
        mListener = listener
    }

    fun checkLocationPermission() {
        val listener = mListener ?: return
        listener.checkAndReport(Manifest.permission.ACCESS_FINE_LOCATION, PermissionType.LOCATION)
    }

    /** All places near (latitude, longitude); the screen orders them by [filterType]. */
    fun getList(filterType: String, request: GetNearByGymSpaReq, day: String, latitude: Double, longitude: Double) {
        // Distances are measured from the latitude and longitude passed here, not from the
        // request's position.
        fetch(request, filterType) { places -> places.map { toGymSpaData(it, day, latitude, longitude) } }
    }

    /** Only the places open now on [day], at their distance from the request's position. */
    fun getFilterList(request: GetNearByGymSpaReq, day: String) {
        val position = request.latlongData
        // getFilterList always reports by_opennow as the order, and it drops places whose hours
        // for that day are missing or closed.
        fetch(request, context.getString(R.string.by_opennow)) { places ->
            places.map { toGymSpaData(it, day, position.latitude, position.longitude) }.filter { it.isOpenNow }
        }
    }

    private fun fetch(request: GetNearByGymSpaReq, filterType: String, select: (List<GetNearByGymSpaRes.Place>) -> List<GymSpaData>) {
        // Because the old call is cancelled first, its answer, if it still arrives, finds
        // isCanceled true and is dropped below.
        pendingCall?.cancel()
        val call = CoveApi.getService().getNearByGymSpa(CoveApi.getCustomHeaders(), request)
        pendingCall = call
        call.enqueue(CoveCallback(object : CoveApiListener<GetNearByGymSpaRes, CoveApiErrorModel> {
            // Answers may come on any thread; the list is touched on the main thread only.
            override fun onSuccess(response: GetNearByGymSpaRes) {
                val places = select(response.data ?: emptyList())
                mainThread.post {
                    // This is checked inside the posted block, because a cancel can come between
                    // the answer arriving and this block running.
                    if (call.isCanceled) return@post
                    places.forEach { updateDataListener?.onUpdate(it) }
                    finish(places.isEmpty(), filterType)
                }
            }

            override fun onError(error: CoveApiErrorModel) {
                // An error is reported as no data, so the screen's empty state and the dialog
                // dismissal still run.
                mainThread.post { if (!call.isCanceled) finish(true, filterType) }
            }
        }) { body -> body.status?.let { arrayOf(it, body.message) } })
    }

    private fun finish(noData: Boolean, filterType: String) {
        pendingCall = null
        updateDataListener?.noData(noData)
        updateDataListener?.onNotify(filterType)
        dialogListener?.onDismiss()
    }

    private fun toGymSpaData(place: GetNearByGymSpaRes.Place, day: String, latitude: Double, longitude: Double): GymSpaData {
        val distance = FloatArray(1)
        // distanceBetween writes metres into distance[0], which is divided by 1000 below, so 2500
        // m gives 2.5 km. A place without coordinates keeps 0 and shows as 0 km.
        place.latlongData?.let { Location.distanceBetween(latitude, longitude, it.latitude, it.longitude, distance) }
        // Day names are compared ignoring case, and the first entry for that day wins.
        val hours = place.openingHours?.firstOrNull { it.day.equals(day, true) }
        return GymSpaData(place.name ?: "", place.address ?: "", place.rating, distance[0] / 1000.0, hours != null && isOpenNow(hours))
    }

    private fun isOpenNow(hours: GetNearByGymSpaRes.OpeningHours): Boolean {
        val open = minutes(hours.open) ?: return false
        val close = minutes(hours.close) ?: return false
        val now = Calendar.getInstance().let { it.get(Calendar.HOUR_OF_DAY) * 60 + it.get(Calendar.MINUTE) }
        // A span past midnight, such as open 22:00 (1320) and close 02:00 (120), has open > close,
        // so now counts as open from 1320 on or before 120. Equal open and close gives an empty
        // span, which is closed.
        return if (open <= close) now in open until close else now >= open || now < close
    }

    private fun minutes(time: String?): Int? {
        val parts = time?.split(":") ?: return null
        // A missing or non-numeric hour makes the time unusable. A missing minute counts as 0, so
        // "9" gives 540 and "9:30" gives 570.
        val hour = parts.getOrNull(0)?.trim()?.toIntOrNull() ?: return null
        return hour * 60 + (parts.getOrNull(1)?.trim()?.toIntOrNull() ?: 0)
    }

    override fun onCleared() {
        pendingCall?.cancel()
    }
}
