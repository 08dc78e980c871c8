package com.renvaria.repository.profile;

import android.content.Context;

import com.renvaria.covedb.CoveAppDatabase;
import com.renvaria.covedb.profile.entities.EntityProfile;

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
}
