/*
 * Builds and fires the intent that opens ActivityWorkoutWebViewer, passing the title and URL as
 * extras that the viewer reads back in its onCreate.
 */
package com.renvaria.android.activitymodes

import android.content.Context
import android.content.Intent
import com.renvaria.android.activitymodes.activities.ActivityWorkoutWebViewer
import com.renvaria.android.activitymodes.utils.WorkoutConstants

/**
 * Opens the activity-mode screens.
 */
object ActivityModesNavigator {

    /** Shows the web page at url under the given title. */
    @JvmStatic
    fun navigateToWorkoutWebViewer(context: Context, title: String, url: String?) {
        val intent = Intent(context, ActivityWorkoutWebViewer::class.java)
        intent.putExtra(WorkoutConstants.INTENT_EXTRA_TITLE, title)
        // A null url is stored as a null extra, and the viewer then loads no page.
        intent.putExtra(WorkoutConstants.INTENT_EXTRA_URL, url)
        // Starting an activity from a context that is not an Activity, such as the application
        // context, needs FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
        if (context !is android.app.Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
