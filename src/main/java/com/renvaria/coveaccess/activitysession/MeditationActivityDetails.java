package com.renvaria.coveaccess.activitysession;


/** Details of a meditation session: the shared sample details only. */
public class MeditationActivityDetails extends ActivitiesSampleDetails {
}
