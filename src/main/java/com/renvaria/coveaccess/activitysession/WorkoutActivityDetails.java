package com.renvaria.coveaccess.activitysession;


/** Details of a workout session: the shared sample details only. */
public class WorkoutActivityDetails extends ActivitiesSampleDetails {
}
