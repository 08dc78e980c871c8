package com.renvaria.khjstyledb.heartrate.model

/** A heart rate a band measured during a sports session, at the sample's time (epoch millis). */
class SessionHR(val timeStamp: Long, val heartRate: Int)
