package com.renvaria.android.bleabstract.jstyleutils;

import com.renvaria.android.activitymodes.utils.ActivityMode;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Lists, parsing and summaries for the J-Style band records. A 0 (or 0.0) minute means "no reading"
 * in the heart-rate and temperature summaries.
 */
public class JStyleUtils {

    private static <T> ArrayList<T> filled(int size, T value) {
        ArrayList<T> list = new ArrayList<>(size);
        for (int i = 0; i < size; i++) list.add(value);
        return list;
    }

    public static ArrayList<Integer> getEmptyHourCodedValuesList() {
        return filled(60, 0);
    }

    /** An hour with no sleep record: every minute is "unsleep" (-1). */
    public static ArrayList<Integer> getEmptySleepHourCodedValuesList() {
        return filled(60, -1);
    }

    /** A whole day of minutes, none filled yet. */
    public static ArrayList<Integer> getEmptyDaySleepCodedValuesList() {
        return filled(1440, null);
    }

    public static ArrayList<Double> getEmptyHourCodedValuesListofDouble() {
        return filled(60, 0.0);
    }

    private static String[] items(String values) {
        if (values == null) return new String[0];
        String trimmed = values.trim();
        if (trimmed.startsWith("[")) trimmed = trimmed.substring(1);
        if (trimmed.endsWith("]")) trimmed = trimmed.substring(0, trimmed.length() - 1);
        trimmed = trimmed.trim();
        if (trimmed.isEmpty()) return new String[0];
        return trimmed.split("[,\\s]+");
    }

    /** "[1, 2, null]" or "1,2,3" into a list; "null" items stay null. */
    public static ArrayList<Integer> getIntegerArrayListFromString(String values) {
        ArrayList<Integer> list = new ArrayList<>();
        for (String item : items(values)) {
            list.add(item.equals("null") ? null : (int) Math.round(Double.parseDouble(item)));
        }
        return list;
    }

    public static ArrayList<Double> getDoubleArrayListFromString(String values) {
        ArrayList<Double> list = new ArrayList<>();
        for (String item : items(values)) {
            list.add(item.equals("null") ? null : Double.valueOf(item));
        }
        return list;
    }

    /** The band's "yy.MM.dd" (or "yyyy.MM.dd") date as "yyyy-MM-dd"; anything else is returned as given. */
    public static String getFormattedDate(String date) {
        Date parsed = getDateFromString(date, "yy.MM.dd");
        if (parsed == null) return date;
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(parsed);
    }

    public static Date getDateFromString(String date, String pattern) {
        try {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
            format.setLenient(false);
            return format.parse(date);
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }

    public static Integer getMinValueFromList(List<Integer> values) {
        Integer min = null;
        for (Integer v : values) if (v != null && v != 0 && (min == null || v < min)) min = v;
        return min;
    }

    public static Integer getMaxValueFromList(List<Integer> values) {
        Integer max = null;
        for (Integer v : values) if (v != null && v != 0 && (max == null || v > max)) max = v;
        return max;
    }

    public static Integer getAvgValueFromList(List<Integer> values) {
        int sum = 0, count = 0;
        for (Integer v : values) if (v != null && v != 0) { sum += v; count++; }
        return count == 0 ? null : sum / count;
    }

    public static Double getMinValueFromListofDouble(List<Double> values) {
        Double min = null;
        for (Double v : values) if (v != null && v != 0.0 && (min == null || v < min)) min = v;
        return min;
    }

    public static Double getMaxValueFromListofDouble(List<Double> values) {
        Double max = null;
        for (Double v : values) if (v != null && v != 0.0 && (max == null || v > max)) max = v;
        return max;
    }

    public static Double getAvgValueFromListofDouble(List<Double> values) {
        double sum = 0;
        int count = 0;
        for (Double v : values) if (v != null && v != 0.0) { sum += v; count++; }
        return count == 0 ? null : sum / count;
    }

    /** The band's sport-mode code as an ActivityMode name (WorkoutUtils.getActivityMode reads it back). */
    public static String getActivityModeFor1810G(int sportModel) {
        ActivityMode mode;
        switch (sportModel) {
            case 0: mode = ActivityMode.RUN; break;
            case 1: mode = ActivityMode.CYCLE; break;
            case 2: mode = ActivityMode.BADMINTON; break;
            case 3: mode = ActivityMode.FOOTBALL; break;
            case 4: mode = ActivityMode.TENNIS; break;
            case 5: mode = ActivityMode.YOGA; break;
            case 6: mode = ActivityMode.MEDITATION; break;
            case 7: mode = ActivityMode.DANCE; break;
            case 8: mode = ActivityMode.BASKETBALL; break;
            case 9: mode = ActivityMode.WALK; break;
            case 11: mode = ActivityMode.HIKING; break;
            default: mode = ActivityMode.WORKOUT; break;
        }
        return mode.toString();
    }
}
