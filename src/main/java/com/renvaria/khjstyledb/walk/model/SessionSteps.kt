package com.renvaria.khjstyledb.walk.model

/** Steps a band counted during a sports session, up to the sample's time (epoch millis). */
class SessionSteps(val timeStamp: Long, val steps: Int)
