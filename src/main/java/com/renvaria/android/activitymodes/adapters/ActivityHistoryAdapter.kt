/*
 * Builds list rows for stored workout sessions, one row per session, inside an adapter for
 * Android's adapter-backed list views. setData stores the session list and notifies the view,
 * which then calls getCount and getView. getView picks one of two layouts from the activity type
 * and fills in the date, time, heart rate and duration. It then sets the icon and the
 * type-specific stats, and gives the row a click handler that opens the detail screen for that
 * session. The per-type branches must use view ids from the layout that was inflated, so the two
 * type checks and the branch chain depend on each other.
 */
package com.renvaria.android.activitymodes.adapters

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.renvaria.android.activitymodes.R
import com.renvaria.android.activitymodes.activities.ActivityDataSummaryDetails
import com.renvaria.android.activitymodes.database.entities.EntityWorkoutSession
import com.renvaria.android.activitymodes.utils.ActivityMode
import com.renvaria.android.activitymodes.utils.WorkoutConstants
import com.renvaria.android.activitymodes.utils.WorkoutUtils
import com.renvaria.covepreferences.UserDataManager
import java.util.Calendar
import java.util.Date

/**
 * The Activity is used for three things: getting the layout inflater, reading string resources and
 * user preferences, and starting the detail screen on click.
 */
class ActivityHistoryAdapter(private val context: Activity) : BaseAdapter() {
    private val inflater: LayoutInflater
    /**
     * Stays null until setData is called, and getCount reports an empty list while it is null.
     */
    var entityWorkoutSessions: List<EntityWorkoutSession>? = null
    /**
     * Reassigned on every getView call, so it only ever holds the row built most recently; reading
     * it before the first getView throws because it is lateinit.
     */
    lateinit var rowView: View

    /**
     * Fills the shared stats slot of the compact layout (the ids ending in _all) with steps and
     * calories, and labels that slot as steps. It only works on rows inflated from
     * activity_history_item_cycle_all, because the detailed layout uses different ids.
     */
    fun bindCommonStats(rowView: View, workout: EntityWorkoutSession) {
        val comStats = rowView.findViewById<View>(R.id.pace_steps_value_all) as TextView
        comStats.text = "" + workout.total_steps

        val calValue = rowView.findViewById<View>(R.id.calories_value_all) as TextView
        calValue.text = "" + workout.total_calories

        val comName = rowView.findViewById<View>(R.id.pace_steps_text_all) as TextView
        comName.text = context.getResources().getString(R.string.steps)
    }

    init {
        inflater = context
            .getSystemService(Activity.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    }

    /**
     * Returns 0 for a null list and the list size otherwise, so a list of 3 sessions yields 3
     * rows.
     */
    override fun getCount(): Int {
        return if (entityWorkoutSessions != null) entityWorkoutSessions!!.size else 0
    }

    /**
     * Returns the position itself rather than the session at that position.
     */
    override fun getItem(position: Int): Int {
        return position
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * convertView is never reused: a new row is inflated on every call and also stored in the
     * rowView field.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // The list can only be null here if getView is called before setData; in that case
        // getCount returns 0, so the list view does not ask for rows.
        val workout = entityWorkoutSessions!!.get(position)

        // Run and hiking use the detailed layout, every other activity the compact one
        if (!workout.activity_type.equals(ActivityMode.RUN.toString(),true) && !workout.activity_type.equals(ActivityMode.HIKING.toString(),true)
            )
            // The case-insensitive checks send every type that is neither run nor hiking to the
            // compact layout, including types that match no ActivityMode branch below.
            rowView = inflater.inflate(R.layout.activity_history_item_cycle_all, parent, false)
        else
            rowView = inflater.inflate(R.layout.activity_history_item, parent, false)


        // start_time is passed to Date(Long), so it is read as epoch milliseconds; the same value
        // goes to the WorkoutUtils date helpers below.
        val calendar = Calendar.getInstance()
        calendar.setTime(Date(workout.start_time))

        val dayOfWeek = WorkoutUtils.getDayOfWeek(calendar[Calendar.DAY_OF_WEEK], context)
        val time = WorkoutUtils.getTime(calendar, context)
        val dateStr = WorkoutUtils.getTodayYesterdayString(workout.start_time, context)
        val ampmStr = WorkoutUtils.getAMPMValue(workout.start_time)

        // This repeats the layout test above so that the text fields are looked up by ids that
        // exist in the layout just inflated. Changing one test without the other would make
        // findViewById return null, and the cast would then fail.
        if (!workout.activity_type.equals(ActivityMode.RUN.toString(),true) && !workout.activity_type.equals(ActivityMode.HIKING.toString(),true)
            ) {
            val actDay = rowView.findViewById<View>(R.id.activity_day_all) as TextView
            actDay.text = "$dayOfWeek $time"

            val actName = rowView.findViewById<View>(R.id.activity_name_all) as TextView
            actName.text = workout.activity_type

            val actHR = rowView.findViewById<View>(R.id.hr_value_all) as TextView
            actHR.text = "" + workout.avg_hr

            val actDuration = rowView.findViewById<View>(R.id.duration_value_all) as TextView
            actDuration.text = WorkoutUtils.getFormattedDuration(workout.session_duration)

            val actDetailTIme = rowView.findViewById<View>(R.id.date_time_text_all) as TextView
            // The date string and the AM/PM value are split over two lines inside the same
            // TextView.
            actDetailTIme.text = "$dateStr \n $ampmStr"
        } else {
            val actDay = rowView.findViewById<View>(R.id.activity_day) as TextView
            actDay.text = "$dayOfWeek $time"

            val actName = rowView.findViewById<View>(R.id.activity_name) as TextView
            actName.text = workout.activity_type

            val actHR = rowView.findViewById<View>(R.id.hr_value) as TextView
            actHR.text = "" + workout.avg_hr

            val actDuration = rowView.findViewById<View>(R.id.duration_value) as TextView
            actDuration.text = WorkoutUtils.getFormattedDuration(workout.session_duration)

            val actDetailTIme = rowView.findViewById<View>(R.id.date_time_text) as TextView
            actDetailTIme.text = "$dateStr \n $ampmStr"
        }

        // The listener captures this call's workout, so each row opens its own session by passing
        // its activity type and session id as extras.
        rowView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(context, ActivityDataSummaryDetails::class.java)
                intent.putExtra(WorkoutConstants.ACTIVITY_MODE, workout.activity_type)
                intent.putExtra(WorkoutConstants.SESSION_ID, workout.session_id)
                context.startActivity(intent)
            }

        })

        // Each type branch must use ids from the layout chosen earlier. RUN and HIKING use the
        // plain ids, and every other branch uses the _all ids. For example, a BADMINTON session
        // gets the compact layout and its badminton icon, then bindCommonStats fills in steps and
        // calories.
        if (workout.activity_type.equals(ActivityMode.RUN.toString(),true)) {
            val imgV = rowView.findViewById<View>(R.id.activity_icon) as ImageView
            imgV.setImageResource(R.drawable.activity_running_icon)

            val stepVal = rowView.findViewById<View>(R.id.steps_value) as TextView
            stepVal.text = "" + workout.total_steps

            val userDataManager = UserDataManager.getInstance(context)
            // The distance unit preference is read again for each row, so a change shows up the
            // next time rows are built.
            val isUnitImperial = userDataManager.isDistanceUnitInMile
            if(isUnitImperial)
            {
                val distVal = rowView.findViewById<View>(R.id.distance_value) as TextView
                // total_distance goes through convertCmToKm and then convertKMToMiles, and the
                // result is shown as a Float string followed by the localized mile label.
                distVal.text = WorkoutUtils.convertKMToMiles(WorkoutUtils.convertCmToKm(workout.total_distance).toDouble()).toFloat().toString() + " "+context.getString(R.string.mil)
            }
            else
            {
                val distVal = rowView.findViewById<View>(R.id.distance_value) as TextView
                distVal.text = (WorkoutUtils.convertCmToKm(workout.total_distance).toString() + " "+context.getString(R.string.km))
            }

            val calVal = rowView.findViewById<View>(R.id.calories_value) as TextView
            calVal.text = "" + workout.total_calories

            val paceVal = rowView.findViewById<View>(R.id.pace_value) as TextView
            paceVal.text = WorkoutUtils.getFormattedPace(workout.pace)

            // Pace is shown only for runs; the hiking branch below hides these same two views.
            paceVal.visibility = View.VISIBLE
            val paceText = rowView.findViewById<View>(R.id.pace_text) as TextView
            paceText.visibility = View.VISIBLE
        } else if (workout.activity_type.equals(ActivityMode.CYCLE.toString(),true)) {
            val imgV = rowView.findViewById<View>(R.id.activity_icon_all) as ImageView
            imgV.setImageResource(R.drawable.activity_cycling_icon)

            // For cycling, the shared slot that bindCommonStats uses for steps shows pace instead,
            // and the label is switched to the pace string.
            val paceVal = rowView.findViewById<View>(R.id.pace_steps_value_all) as TextView
            paceVal.text = WorkoutUtils.getFormattedPace(workout.pace)

            val paceName = rowView.findViewById<View>(R.id.pace_steps_text_all) as TextView
            paceName.text = context.getResources().getString(R.string.pace)

            val calValue = rowView.findViewById<View>(R.id.calories_value_all) as TextView
            calValue.text = "" + workout.total_calories
        } else if (workout.activity_type.equals(ActivityMode.BADMINTON.toString(),true)) {
            val imgV = rowView.findViewById<View>(R.id.activity_icon_all) as ImageView
            imgV.setImageResource(R.drawable.activity_badminton_icon)
            bindCommonStats(rowView, workout)
        } else if (workout.activity_type.equals(ActivityMode.BASKETBALL.toString(),true)) {
            val imgV = rowView.findViewById<View>(R.id.activity_icon_all) as ImageView
            imgV.setImageResource(R.drawable.activity_basketball_icon)
            bindCommonStats(rowView, workout)
        } else if (workout.activity_type.equals(ActivityMode.DANCE.toString(),true)) {
            val imgV = rowView.findViewById<View>(R.id.activity_icon_all) as ImageView
            imgV.setImageResource(R.drawable.activity_dance_icon)
            bindCommonStats(rowView, workout)
        } else if (workout.activity_type.equals(ActivityMode.FOOTBALL.toString(),true)) {
            val imgV = rowView.findViewById<View>(R.id.activity_icon_all) as ImageView
            imgV.setImageResource(R.drawable.activity_football_icon)
            bindCommonStats(rowView, workout)
        } else if (workout.activity_type.equals(ActivityMode.TENNIS.toString(),true)) {
            val imgV = rowView.findViewById<View>(R.id.activity_icon_all) as ImageView
            imgV.setImageResource(R.drawable.activity_tennis_icon)
            bindCommonStats(rowView, workout)
        } else if (workout.activity_type.equals(ActivityMode.MEDITATION.toString(),true)) {
            val imgV = rowView.findViewById<View>(R.id.activity_icon_all) as ImageView
            imgV.setImageResource(R.drawable.activity_meditation_icon)
            bindCommonStats(rowView, workout)
        } else if (workout.activity_type.equals(ActivityMode.YOGA.toString(),true)) {
            val imgV = rowView.findViewById<View>(R.id.activity_icon_all) as ImageView
            imgV.setImageResource(R.drawable.activity_yoga_icon)
            bindCommonStats(rowView, workout)
        } else if (workout.activity_type.equals(ActivityMode.HIKING.toString(),true)) {
            val imgV = rowView.findViewById<View>(R.id.activity_icon) as ImageView
            imgV.setImageResource(R.drawable.activity_hiking_icon)

            val stepVal = rowView.findViewById<View>(R.id.steps_value) as TextView
            stepVal.text = "" + workout.total_steps

            val userDataManager = UserDataManager.getInstance(context)
            val isUnitImperial = userDataManager.isDistanceUnitInMile
            if(isUnitImperial)
            {
                val distVal = rowView.findViewById<View>(R.id.distance_value) as TextView
                distVal.text = WorkoutUtils.convertKMToMiles(WorkoutUtils.convertCmToKm(workout.total_distance).toDouble()).toFloat().toString() + " "+context.getString(R.string.mil)
            }
            else
            {
                val distVal = rowView.findViewById<View>(R.id.distance_value) as TextView
                distVal.text = (WorkoutUtils.convertCmToKm(workout.total_distance).toString() + " "+context.getString(R.string.km))
            }

            val calVal = rowView.findViewById<View>(R.id.calories_value) as TextView
            calVal.text = "" + workout.total_calories

            val paceVal = rowView.findViewById<View>(R.id.pace_value) as TextView
            // INVISIBLE rather than GONE keeps the pace views' space, so hiking rows keep the same
            // layout geometry as run rows.
            paceVal.visibility = View.INVISIBLE
            val paceText = rowView.findViewById<View>(R.id.pace_text) as TextView
            paceText.visibility = View.INVISIBLE
        } else if(workout.activity_type.equals(ActivityMode.WORKOUT.toString(),true)){
            val imgV = rowView.findViewById<View>(R.id.activity_icon_all) as ImageView
            imgV.setImageResource(R.drawable.activity_workout_icon)
            bindCommonStats(rowView, workout)
        }else{
            val imgV = rowView.findViewById<View>(R.id.activity_icon_all) as ImageView
            imgV.setImageResource(R.drawable.activity_running_icon)
        }

        return rowView
    }


    /**
     * Replaces the list reference and calls notifyDataSetChanged, so the list view asks getCount
     * and getView again for the new data.
     */
    fun setData(entityWorkoutSessions: List<EntityWorkoutSession>) {
        this.entityWorkoutSessions = entityWorkoutSessions
        notifyDataSetChanged()
    }


}
