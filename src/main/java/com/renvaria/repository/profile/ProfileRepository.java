package com.renvaria.repository.profile;

import android.content.Context;

import com.renvaria.android.leonardo.utils.AppConstants;
import com.renvaria.android.leonardo.utils.PayUtils;
import com.renvaria.covedb.CoveAppDatabase;
import com.renvaria.covedb.profile.entities.EntityProfile;
import com.renvaria.covepreferences.data.ProfileData;
import com.renvaria.utils.utility.AppUtils;

import java.util.Calendar;

/** The user's body profile and step goal. */
public class ProfileRepository {
    private static ProfileRepository instance;

    public static synchronized ProfileRepository getInstance() {
        if (instance == null) {
            instance = new ProfileRepository();
        }
        return instance;
    }

    /** The newest saved profile, or null when none was saved. */
    public EntityProfile getLatestProfileData(Context context) {
        return CoveAppDatabase.getAppDatabase(context).daoProfile().getTheLatestProfileData();
    }

    public void saveProfileData(Context context, EntityProfile profile) {
        CoveAppDatabase.getAppDatabase(context).daoProfile().insert(profile);
    }

    /** Keeps the steps goal in the newest profile. */
    public void saveStepsTarget(Context context, int stepsTarget) {
        EntityProfile profile = getLatestProfileData(context);
        if (profile == null) profile = new EntityProfile();
        profile.setStepsTarget(stepsTarget);
        profile.setTimeStamp(System.currentTimeMillis());
        saveProfileData(context, profile);
    }

    /**
     * Keeps the session's profile (date of birth yyyy-MM-dd, "Male"/"Female", height cm, weight kg) as the
     * newest body profile, with the step goal and resting heart rate of the one before; what is not a number
     * stays 0.
     */
    public void saveProfileData(Context context, ProfileData data) {
        EntityProfile before = getLatestProfileData(context);
        EntityProfile profile = new EntityProfile();
        if (before != null) {
            profile.setStepsTarget(before.getStepsTarget());
            profile.setRestingHr(before.getRestingHr());
        }
        profile.setGender(AppConstants.FEMALE.getValue().equalsIgnoreCase(data.getGender()) ? 1 : 0);
        try {
            Calendar dob = Calendar.getInstance();
            dob.setTime(AppUtils.parseDate(data.getDob(), "yyyy-MM-dd"));
            profile.setAge(PayUtils.getAge(dob));
        } catch (Exception ignored) {
        }
        try {
            profile.setHeight((int) Double.parseDouble(data.getHeight()));
        } catch (Exception ignored) {
        }
        try {
            profile.setWeight(Float.parseFloat(data.getWeight()));
        } catch (Exception ignored) {
        }
        profile.setTimeStamp(System.currentTimeMillis());
        saveProfileData(context, profile);
    }
}
