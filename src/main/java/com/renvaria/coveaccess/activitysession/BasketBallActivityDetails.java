package com.renvaria.coveaccess.activitysession;


/** Details of a basketball session: the shared sample details only. */
public class BasketBallActivityDetails extends ActivitiesSampleDetails {
}
