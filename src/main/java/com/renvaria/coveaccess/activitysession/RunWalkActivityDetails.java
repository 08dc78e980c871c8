/*
 * Declares nothing of its own, carrying only the inherited sample details.
 */
package com.renvaria.coveaccess.activitysession;

public class RunWalkActivityDetails extends ActivitiesSampleDetails
{
}
