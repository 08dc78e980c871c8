/*
 * Room entity for one saved body profile. With no unique index, each save appends a row, and
 * DaoProfile treats the row with the greatest timeStamp, then the greatest id, as the current one.
 */
package com.renvaria.covedb.profile.entities;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/** The user's body profile (gender 0 = male, 1 = female; height cm; weight kg) and step goal; the newest row is current. */
@Entity(tableName = "profile")
public class EntityProfile {
    /**
     * Breaks ties between profiles saved with the same timeStamp, since later inserts get larger
     * ids.
     */
    @PrimaryKey(autoGenerate = true)
    private long id;
    private int age;
    private int gender;
    /**
     * Whole centimetres, while weight keeps fractions as a float.
     */
    private int height;
    private float weight;
    private int restingHr;
    private int stepsTarget;
    /**
     * The sort key that makes a row current. A row saved with 0 loses to any row with a positive
     * timeStamp.
     */
    private long timeStamp;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }

    public int getAge() { return age; }
    public void setAge(int age) { this.age = age; }

    public int getGender() { return gender; }
    public void setGender(int gender) { this.gender = gender; }

    public int getHeight() { return height; }
    public void setHeight(int height) { this.height = height; }

    public float getWeight() { return weight; }
    public void setWeight(float weight) { this.weight = weight; }

    public int getRestingHr() { return restingHr; }
    public void setRestingHr(int restingHr) { this.restingHr = restingHr; }

    public int getStepsTarget() { return stepsTarget; }
    public void setStepsTarget(int stepsTarget) { this.stepsTarget = stepsTarget; }

    public long getTimeStamp() { return timeStamp; }
    public void setTimeStamp(long timeStamp) { this.timeStamp = timeStamp; }

}
