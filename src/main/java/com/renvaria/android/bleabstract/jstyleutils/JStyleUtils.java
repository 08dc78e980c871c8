package com.renvaria.android.bleabstract.jstyleutils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Helpers for turning J-Style band records into hourly response data: empty minute lists, list
 * parsing, dates and per-hour statistics.
 */
public final class JStyleUtils {

    private static final int MINUTES_PER_HOUR = 60;
    private static final int MINUTES_PER_DAY = 1440;
    /** Sleep code of a minute with no sleep recorded. */
    private static final int UNSLEEP = -1;
    private static final String OUTPUT_DATE = "yyyy-MM-dd";
    /** J-Style dates come with dots or dashes and a two- or four-digit year. */
    private static final String[] INPUT_DATES = {"yy.MM.dd", "yy-MM-dd", "yy/MM/dd"};

    private JStyleUtils() {
    }

    /** 60 minute slots holding 0 (no steps, no reading). */
    public static ArrayList<Integer> getEmptyHourCodedValuesList() {
        return new ArrayList<>(Collections.nCopies(MINUTES_PER_HOUR, 0));
    }

    /** 60 minute slots holding 0.0 (no reading). */
    public static ArrayList<Double> getEmptyHourCodedValuesListofDouble() {
        return new ArrayList<>(Collections.nCopies(MINUTES_PER_HOUR, 0.0));
    }

    /** 60 minute slots coded as not asleep. */
    public static ArrayList<Integer> getEmptySleepHourCodedValuesList() {
        return new ArrayList<>(Collections.nCopies(MINUTES_PER_HOUR, UNSLEEP));
    }

    /** 1440 minute slots of one day, coded as not asleep until a sleep record fills them. */
    public static ArrayList<Integer> getEmptyDaySleepCodedValuesList() {
        return new ArrayList<>(Collections.nCopies(MINUTES_PER_DAY, UNSLEEP));
    }

    /**
     * Parses a list such as "[1, 2, null]" or "1 2 3" (brackets optional, comma or blank separated).
     * "null" and unreadable items become null; a null or blank text gives an empty list.
     */
    public static ArrayList<Integer> getIntegerArrayListFromString(String text) {
        ArrayList<Integer> list = new ArrayList<>();
        for (String item : splitList(text)) {
            try {
                list.add(Integer.valueOf(item));
            } catch (NumberFormatException e) {
                list.add(null);
            }
        }
        return list;
    }

    /** Like getIntegerArrayListFromString, for decimal values. */
    public static ArrayList<Double> getDoubleArrayListFromString(String text) {
        ArrayList<Double> list = new ArrayList<>();
        for (String item : splitList(text)) {
            try {
                list.add(Double.valueOf(item));
            } catch (NumberFormatException e) {
                list.add(null);
            }
        }
        return list;
    }

    private static List<String> splitList(String text) {
        List<String> items = new ArrayList<>();
        if (text == null) {
            return items;
        }
        String body = text.trim();
        if (body.startsWith("[")) {
            body = body.substring(1);
        }
        if (body.endsWith("]")) {
            body = body.substring(0, body.length() - 1);
        }
        for (String item : body.split("[,\\s]+")) {
            if (!item.isEmpty()) {
                items.add(item);
            }
        }
        return items;
    }

    /**
     * A band date such as "21.05.03" or "2021.05.03" as "2021-05-03"; text that is no such date
     * is returned unchanged.
     */
    public static String getFormattedDate(String date) {
        if (date == null) {
            return null;
        }
        String trimmed = date.trim();
        for (String pattern : INPUT_DATES) {
            Date parsed = getDateFromString(trimmed, pattern);
            if (parsed != null) {
                return new SimpleDateFormat(OUTPUT_DATE, Locale.ENGLISH).format(parsed);
            }
        }
        return date;
    }

    /** The date the text holds in the given pattern, or null when it does not match. */
    public static Date getDateFromString(String text, String pattern) {
        if (text == null) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
        format.setLenient(false);
        try {
            return format.parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /** Lowest reading, leaving out empty (null or 0) slots; null when there is none. */
    public static Integer getMinValueFromList(List<Integer> values) {
        Integer min = null;
        for (Integer value : values) {
            if (value != null && value != 0 && (min == null || value < min)) {
                min = value;
            }
        }
        return min;
    }

    /** Highest reading, leaving out empty (null or 0) slots; null when there is none. */
    public static Integer getMaxValueFromList(List<Integer> values) {
        Integer max = null;
        for (Integer value : values) {
            if (value != null && value != 0 && (max == null || value > max)) {
                max = value;
            }
        }
        return max;
    }

    /** Whole-number average of the readings, leaving out empty (null or 0) slots; null when none. */
    public static Integer getAvgValueFromList(List<Integer> values) {
        int sum = 0;
        int count = 0;
        for (Integer value : values) {
            if (value != null && value != 0) {
                sum += value;
                count++;
            }
        }
        return count == 0 ? null : sum / count;
    }

    public static Double getMinValueFromListofDouble(List<Double> values) {
        Double min = null;
        for (Double value : values) {
            if (value != null && value != 0.0 && (min == null || value < min)) {
                min = value;
            }
        }
        return min;
    }

    public static Double getMaxValueFromListofDouble(List<Double> values) {
        Double max = null;
        for (Double value : values) {
            if (value != null && value != 0.0 && (max == null || value > max)) {
                max = value;
            }
        }
        return max;
    }

    public static Double getAvgValueFromListofDouble(List<Double> values) {
        double sum = 0;
        int count = 0;
        for (Double value : values) {
            if (value != null && value != 0.0) {
                sum += value;
                count++;
            }
        }
        return count == 0 ? null : sum / count;
    }

    /**
     * The app's ActivityMode name for a 1810G sport-mode code (0 run, 1 cycling, 2 badminton,
     * 3 football, 4 tennis, 5 yoga, 6 meditation, 7 dance, 8 basketball, 9 walk, 10 workout,
     * 11 hiking); other codes count as a workout.
     */
    public static String getActivityModeFor1810G(int sportModel) {
        switch (sportModel) {
            case 0:
                return "RUN";
            case 1:
                return "CYCLE";
            case 2:
                return "BADMINTON";
            case 3:
                return "FOOTBALL";
            case 4:
                return "TENNIS";
            case 5:
                return "YOGA";
            case 6:
                return "MEDITATION";
            case 7:
                return "DANCE";
            case 8:
                return "BASKETBALL";
            case 9:
                return "WALK";
            case 11:
                return "HIKING";
            default:
                return "WORKOUT";
        }
    }
}
