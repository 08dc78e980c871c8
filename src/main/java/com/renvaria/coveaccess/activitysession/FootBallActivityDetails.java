package com.renvaria.coveaccess.activitysession;


/** Details of a football session: the shared sample details only. */
public class FootBallActivityDetails extends ActivitiesSampleDetails {
}
