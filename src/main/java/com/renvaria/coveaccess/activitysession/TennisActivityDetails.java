package com.renvaria.coveaccess.activitysession;


/** Details of a tennis session: the shared sample details only. */
public class TennisActivityDetails extends ActivitiesSampleDetails {
}
