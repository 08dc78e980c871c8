/*
 * Shows a shareable fitness summary card built from a ShareData object passed in through the
 * fragment's arguments. newInstance stores the data in a Bundle under the SHARE_DATA key, and
 * onCreate reads it back from there. Once the layout exists, onViewCreated calls updateView.
 * updateView takes the name and picture from the session profile and the figures from ShareData.
 * The period label depends on graphType, and the profile picture arrives asynchronously through
 * Glide before being cropped to a circle.
 */
package com.renvaria.android.leonardo.dashboard.health.fragments

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.renvaria.android.leonardo.dashboard.health.model.ShareData
import com.renvaria.android.leonardo.utils.AppConstants
import com.renvaria.android.timex.R
import com.renvaria.covepreferences.SessionManager
import com.renvaria.covepreferences.data.ProfileData
import com.renvaria.utils.utility.AppUtils
import com.renvaria.utils.utility.GlideUtils
import java.util.Calendar

class FragmentFitnessShare : Fragment() {

    /**
     * This empty default stays in use when the fragment was created without arguments, so
     * updateView still has an object to read.
     */
    var shareData: ShareData = ShareData()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (arguments != null) {
            // The cast expects the value that newInstance wrote under this key.
            shareData = arguments!!.getSerializable(AppConstants.SHARE_DATA.value) as ShareData
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_share_fitness, container, false)
        return view
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // updateView calls requireView, so it can only run once the view exists, which is why it
        // runs here and not in onCreate.
        updateView()

    }

    /**
     * Fills in the user's name and picture and the shared calories, distance, steps and period label.
     */
    fun updateView() {
        val tvUserName = requireView().findViewById<TextView>(R.id.user_name)
        val userDetails: ProfileData =
            SessionManager.getInstance(context).getUserDetails()
        tvUserName.setText(userDetails.getName())

        val tvCaloriesValue = requireView().findViewById<TextView>(R.id.calories_value)
        tvCaloriesValue.text = shareData.cal


        val tvDistanceValue = requireView().findViewById<TextView>(R.id.distance_value)
        tvDistanceValue.text = shareData.distance

        val tvStepValue = requireView().findViewById<TextView>(R.id.steps_value)
        // The step count is converted with toString, while calories and distance are assigned to
        // the views as they are.
        tvStepValue.text = shareData.data.toString()



        val cal: Calendar = Calendar.getInstance()
        val daysInMonth = cal.getActualMaximum(Calendar.DATE)
        // Matching ignores letter case, so a graphType that differs from the share_daily string
        // only in case still picks the daily label. If none of the three strings match, the date
        // view keeps whatever text the layout gave it. Each branch builds the label text, then
        // EMPTY_SPACE, then dwmValue.
        if (shareData.graphType.equals(getString(R.string.share_daily), true)) {
            val dateSteps = shareData.dwmValue
            val tvDe = requireView().findViewById<TextView>(R.id.date)
            tvDe.text = resources.getString(R.string.daily_steps_insights) + AppConstants.EMPTY_SPACE.value + dateSteps
        } else if (shareData.graphType.equals(getString(R.string.share_weekly), true)) {
            val dateSteps = shareData.dwmValue
            val tvDe = requireView().findViewById<TextView>(R.id.date)
            tvDe.text = resources.getString(R.string.weekly_steps_insights) + AppConstants.EMPTY_SPACE.value + dateSteps

        } else if (shareData.graphType.equals(getString(R.string.share_monthly), true)) {
            val dateSteps = shareData.dwmValue
            val tvDe = requireView().findViewById<TextView>(R.id.date)
            tvDe.text = resources.getString(R.string.monthly_steps_insights) + AppConstants.EMPTY_SPACE.value + dateSteps

        }

        // The picture comes from the stored profile's dpUrl, and the callback may fire after the
        // user has left this screen.
        GlideUtils.loadScaledImage(
            activity,
            SessionManager.getInstance(activity).getUserDetails().dpUrl,
            object : SimpleTarget<Bitmap?>() {
                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap?>?
                ) {
                    // The fragment's view may already be gone when the image arrives
                    if(this@FragmentFitnessShare.view?.findViewById<ImageView>(R.id.user_pic)!=null){
                        this@FragmentFitnessShare.view?.findViewById<ImageView>(R.id.user_pic)
                            ?.setImageBitmap(AppUtils.getCircleBitmap(resource))
                    }
                }
            })
    }


    companion object {

        /**
         * Creating the fragment through this method puts the data in its arguments, which Android
         * restores when it recreates the fragment, so onCreate can find the data again.
         */
        fun newInstance(shareData: ShareData): FragmentFitnessShare {
            val bundle = Bundle()
            bundle.putSerializable(AppConstants.SHARE_DATA.value, shareData)
            val fragment = FragmentFitnessShare()
            fragment.arguments = bundle
            return fragment
        }
    }
}
