/*
 * Room entity for one recorded workout session, one row of entity_workout_session, with the two
 * heart-rate zone objects flattened into prefixed columns. Room reads and writes the private
 * fields through the matching getters and setters, so a field and its accessors must keep matching
 * names. Kotlin code reads these getters as properties, as in session.total_distance on the
 * summary screen.
 */
package com.renvaria.android.activitymodes.database.entities;

import androidx.annotation.NonNull;
import androidx.room.Embedded;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.renvaria.android.activitymodes.database.models.HeartRateZoneRanges;
import com.renvaria.android.activitymodes.database.models.TimeSpentHeartRateZone;

/**
 * One recorded workout session. Times are epoch milliseconds, duration in seconds, distance in
 * centimetres, pace in seconds per kilometre, sampling rates in seconds.
 */
@Entity(tableName = "entity_workout_session")
public class EntityWorkoutSession {

    @PrimaryKey
    @NonNull
    private String session_id = "";
    private String client_ref_id;
    private String activity_type;
    private String serialNo;
    private String session_date;
    private String indoor_outdoor;
    private String target;
    private String target_baseunit;
    private String session_place;
    private String moodaftersession;
    private String feedback;
    /**
     * Epoch milliseconds; sessions are listed newest first and picked for sending oldest first,
     * both by this column.
     */
    private long start_time;
    private long end_time;
    /**
     * Seconds; the summary screen formats it through WorkoutUtils.getFormattedDuration.
     */
    private int session_duration;
    private int total_steps;
    private int total_calories;
    /**
     * Centimetres in an int, whose top value of 2,147,483,647 cm is about 21,474 km; the summary
     * converts it to kilometres for display.
     */
    private int total_distance;
    /**
     * Shown as the plain number on the summary screen.
     */
    private int avg_hr;
    private int max_hr;
    private int min_hr;
    /**
     * Both sampling rates are in seconds.
     */
    private int steps_sampling_rate;
    private int hr_sampling_rate;
    /**
     * Seconds per kilometre as a float, e.g. 330 means 5 min 30 s per km.
     */
    private float pace;
    /**
     * SQLite stores this as an integer, so getUnSyncedSessions selects rows where it is 0, i.e.
     * false.
     */
    private boolean issenttoserver;
    /**
     * Each field of HeartRateZoneRanges becomes a column prefixed hrz_, so those field names are
     * part of this table's schema; a null object stores nulls in all of those columns.
     */
    @Embedded(prefix = "hrz_")
    private HeartRateZoneRanges hrZoneRanges;
    /**
     * The tsz_ prefix keeps these columns apart from the hrz_ ones even if the two embedded types
     * share field names.
     */
    @Embedded(prefix = "tsz_")
    private TimeSpentHeartRateZone timespent_per_heartratezone;

    public String getSession_id() { return session_id; }
    public void setSession_id(String session_id) { this.session_id = session_id; }
    public String getClient_ref_id() { return client_ref_id; }
    public void setClient_ref_id(String client_ref_id) { this.client_ref_id = client_ref_id; }
    public String getActivity_type() { return activity_type; }
    public void setActivity_type(String activity_type) { this.activity_type = activity_type; }
    public String getSerialNo() { return serialNo; }
    public void setSerialNo(String serialNo) { this.serialNo = serialNo; }
    public String getSession_date() { return session_date; }
    public void setSession_date(String session_date) { this.session_date = session_date; }
    public String getIndoor_outdoor() { return indoor_outdoor; }
    public void setIndoor_outdoor(String indoor_outdoor) { this.indoor_outdoor = indoor_outdoor; }
    public String getTarget() { return target; }
    public void setTarget(String target) { this.target = target; }
    public String getTarget_baseunit() { return target_baseunit; }
    public void setTarget_baseunit(String target_baseunit) { this.target_baseunit = target_baseunit; }
    public String getSession_place() { return session_place; }
    public void setSession_place(String session_place) { this.session_place = session_place; }
    public String getMoodaftersession() { return moodaftersession; }
    public void setMoodaftersession(String moodaftersession) { this.moodaftersession = moodaftersession; }
    public String getFeedback() { return feedback; }
    public void setFeedback(String feedback) { this.feedback = feedback; }
    public long getStart_time() { return start_time; }
    public void setStart_time(long start_time) { this.start_time = start_time; }
    public long getEnd_time() { return end_time; }
    public void setEnd_time(long end_time) { this.end_time = end_time; }
    public int getSession_duration() { return session_duration; }
    public void setSession_duration(int session_duration) { this.session_duration = session_duration; }
    public int getTotal_steps() { return total_steps; }
    public void setTotal_steps(int total_steps) { this.total_steps = total_steps; }
    public int getTotal_calories() { return total_calories; }
    public void setTotal_calories(int total_calories) { this.total_calories = total_calories; }
    public int getTotal_distance() { return total_distance; }
    public void setTotal_distance(int total_distance) { this.total_distance = total_distance; }
    public int getAvg_hr() { return avg_hr; }
    public void setAvg_hr(int avg_hr) { this.avg_hr = avg_hr; }
    public int getMax_hr() { return max_hr; }
    public void setMax_hr(int max_hr) { this.max_hr = max_hr; }
    public int getMin_hr() { return min_hr; }
    public void setMin_hr(int min_hr) { this.min_hr = min_hr; }
    public int getSteps_sampling_rate() { return steps_sampling_rate; }
    public void setSteps_sampling_rate(int steps_sampling_rate) { this.steps_sampling_rate = steps_sampling_rate; }
    public int getHr_sampling_rate() { return hr_sampling_rate; }
    public void setHr_sampling_rate(int hr_sampling_rate) { this.hr_sampling_rate = hr_sampling_rate; }
    public float getPace() { return pace; }
    public void setPace(float pace) { this.pace = pace; }
    /**
     * Room finds this is-prefixed getter for the issenttoserver field.
     */
    public boolean isIssenttoserver() { return issenttoserver; }
    public void setIssenttoserver(boolean issenttoserver) { this.issenttoserver = issenttoserver; }
    public HeartRateZoneRanges getHrZoneRanges() { return hrZoneRanges; }
    public void setHrZoneRanges(HeartRateZoneRanges hrZoneRanges) { this.hrZoneRanges = hrZoneRanges; }
    public TimeSpentHeartRateZone getTimespent_per_heartratezone() { return timespent_per_heartratezone; }
    public void setTimespent_per_heartratezone(TimeSpentHeartRateZone timespent_per_heartratezone) { this.timespent_per_heartratezone = timespent_per_heartratezone; }
}
