package com.renvaria.coveaccess.activitysession;


/** Details of a dance session: the shared sample details only. */
public class DanceActivityDetails extends ActivitiesSampleDetails {
}
