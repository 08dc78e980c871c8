/*
 * Room type converters that store List<Integer> and List<Double> fields as JSON text columns and
 * read them back, using one shared Gson instance. A null list is stored as a null column, and a
 * null column reads back as a null list rather than an empty one.
 */
package com.renvaria.covedb;

import androidx.room.TypeConverter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/** Stores the per-minute/per-slot value lists of the hourly tables as JSON arrays. */
public class ListConverters {
    /**
     * Gson is thread-safe once built, so one static instance serves every conversion.
     */
    private static final Gson GSON = new Gson();

    @TypeConverter
    public static String fromIntegers(List<Integer> values) {
        return values == null ? null : GSON.toJson(values);
    }

    @TypeConverter
    public static List<Integer> toIntegers(String json) {
        // The anonymous TypeToken carries the element type to Gson, so the JSON numbers come back
        // as Integer elements.
        return json == null ? null : GSON.fromJson(json, new TypeToken<List<Integer>>() { }.getType());
    }

    @TypeConverter
    public static String fromDoubles(List<Double> values) {
        return values == null ? null : GSON.toJson(values);
    }

    @TypeConverter
    public static List<Double> toDoubles(String json) {
        return json == null ? null : GSON.fromJson(json, new TypeToken<List<Double>>() { }.getType());
    }
}
