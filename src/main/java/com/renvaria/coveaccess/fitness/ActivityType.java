package com.renvaria.coveaccess.fitness;

/** Activity session types; the names are the session types the server and the local DB store. */
public enum ActivityType {
    WALK, RUN, SWIM, CYCLE, TENNIS, BADMINTON, DANCE, YOGA, MEDITATION, WORKOUT, FOOTBALL, BASKETBALL, HIKING
}
