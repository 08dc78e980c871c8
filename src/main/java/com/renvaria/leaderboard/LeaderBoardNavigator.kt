package com.renvaria.leaderboard

import android.app.Activity
import android.content.Intent
import com.renvaria.leaderboard.utils.LeaderBoardDataUtiils

/** Routes into the leaderboard screens (started by class name: they are not in this build yet). */
object LeaderBoardNavigator {
    const val ONBOARD_ACTIVITY = "com.renvaria.leaderboard.activities.ActivityLeaderBoardOnBoard"

    fun navigateToLeaderBoardOnBoardScreen(activity: Activity) {
        LeaderBoardDataUtiils.setFirstTimeLeaderBoardShown(activity, true)
        activity.startActivity(Intent().setClassName(activity, ONBOARD_ACTIVITY))
    }
}
