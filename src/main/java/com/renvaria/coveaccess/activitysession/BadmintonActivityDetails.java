package com.renvaria.coveaccess.activitysession;

/** Details of a badminton session: the shared sample details only. */
public class BadmintonActivityDetails extends ActivitiesSampleDetails {
}
