package com.renvaria.android.activitymodes.services

import android.app.Service
import android.content.Intent
import android.os.IBinder

/**
 * Runs while a workout session is recorded, so the dashboard can reopen the session screen.
 */
class WorkoutSessionService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int = START_STICKY
}
