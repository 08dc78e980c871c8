package com.renvaria.coveaccess.activitysession;


/** Details of a yoga session: the shared sample details only. */
public class YogaActivityDetails extends ActivitiesSampleDetails {
}
