/*
 * Turns one device response of hourly step counts into hourly and daily step records, then hands
 * them to the command's response listener. run() first dates the records from the response's day
 * offset. It then trims each comma-separated byte string, skips its header and appends the payload
 * to stepBytes. Those bytes are read as little-endian 16-bit counts, one per hour, from the start
 * hour and wrapping after 23. The hourly list and the summed total go into a StepsDailyData inside
 * a WalkDataRes, which is sent only if at least one hour was decoded.
 */
package com.renvaria.sdk.ble.tasks;

import android.content.Context;

import com.renvaria.sdk.ble.api.model.StepsData;
import com.renvaria.sdk.ble.api.response.WalkDataRes;
import com.renvaria.sdk.ble.helper.LogsHelper;
import com.renvaria.sdk.ble.model.ActivityType;
import com.renvaria.sdk.ble.model.CommandObject;
import com.renvaria.sdk.ble.model.CommandType;
import com.renvaria.sdk.ble.model.ResponseData;
import com.renvaria.sdk.ble.model.StepsDailyData;
import com.renvaria.sdk.ble.model.StepsHourlyData;
import com.renvaria.sdk.ble.model.TimeLogBeanSteps;
import com.renvaria.sdk.ble.utils.BleUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

public class ProcessHourlyData implements Runnable {


    public final String macAddress;
    public final ResponseData responseData;
    public final Context context;
    /**
     * Formats the record date as four-digit year, month and day joined by hyphens.
     */
    public final SimpleDateFormat dateFormat;
    public final Calendar calendar;
    public CommandObject command;
    /**
     * Collects payload bytes from every string of the response; it is never cleared, so another
     * run() on this instance appends to what is already here.
     */
    public ArrayList<Byte> stepBytes = new ArrayList<Byte>();

    /**
     * Captures the current time in calendar, so records are dated relative to when this task was
     * created, not when run() executes.
     */
    public ProcessHourlyData(final Context context, final String macAddress, final ResponseData responseData, final CommandObject command) {
        this.context = context;
        this.macAddress = macAddress;
        this.command = command;
        calendar = Calendar.getInstance();
        this.responseData = responseData;
        calendar.setTimeZone(TimeZone.getDefault());
        dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
    }

    @Override
    public void run() {

        ResponseData responseData = this.responseData;

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.add(Calendar.DAY_OF_YEAR, -1 * (responseData.getDay()));
        int endHour = responseData.getEndTime();
        int startHour = responseData.getStartTime();
        ArrayList<StepsHourlyData> hourlyDataList = new ArrayList<>();


        ArrayList<String> dataList = responseData.getDataList();

        // Copies the response's strings so the loop below is not affected by later changes to the
        // original list.
        CopyOnWriteArrayList<String> data = new CopyOnWriteArrayList<>();
        data.addAll(dataList);
        Date pastDate;
        // Offset 0 dates the records to the construction day; offset 2 moves this.calendar back
        // two days in place before reading it.
        if (responseData.getDay() == 0)
            pastDate = this.calendar.getTime();
        else {
            this.calendar.add(Calendar.DAY_OF_YEAR, -responseData.getDay());
            pastDate = this.calendar.getTime();
        }
        String date = dateFormat.format(pastDate);
        LogsHelper.d("date is ", date);
        if (data.size() > 0) {
            String rawData = data.get(0);
            byte[] rawDataArray = rawData.getBytes();
            byte dataTypeByte1 = rawDataArray[10];
            byte dataTypeByte2 = rawDataArray[11];
        }

        ActivityType activityType = ActivityType.WALK;

        if (responseData.getResponseType() != null) {
            responseData.getResponseType().ordinal();
        }


        Iterator iterator = data.iterator();

        while (iterator.hasNext()) {
            int length = 0;
            int startIndex = 0;
            try {
                String str = (String) iterator.next();
                // Drops the first and last characters (the enclosing brackets), leaving
                // comma-separated signed byte values that are trimmed before parsing.
                String itemStr = str.substring(1, str.length() - 1);
                String[] itemArray = itemStr.split(",");

                // Items 2 and 3 form a little-endian 16-bit length; 16 and 1 give 16 | 1<<8 = 272,
                // and masking with 0xff turns a negative byte such as -1 into 255.
                length = (Byte.parseByte((itemArray[2]).trim()) & 0xff) | (Byte.parseByte(itemArray[3].trim()) & 0xff) << 8;
                // A zero length skips the first 12 values of the string; any other length skips
                // only the first 4.
                if (length == 0) {
                    startIndex = 12;
                } else {
                    startIndex = 4;
                }

                for (int i = startIndex; i < itemArray.length; i++) {
                    stepBytes.add(Byte.parseByte(itemArray[i].trim()));
                }
            } catch (Exception e) {
                LogsHelper.d("ContentValues", e.toString());
            }
        }


        int totalSteps = 0;

        int index = 0;

        // Reads bytes in pairs; the size() - 1 bound leaves out a lone trailing byte, so with 5
        // bytes j takes only 0 and 2.
        for (int j = 0; j < stepBytes.size() - 1; j = j + 2) {
            // Little-endian pair: bytes 16 and 2 give 16 + 2 * 256 = 528 steps for that hour.
            int stepValue = ((stepBytes.get(j) & 0xff) | ((stepBytes.get(j + 1) & 0xff) << 8));
            totalSteps = totalSteps + stepValue;

            StepsHourlyData hourlyData = new StepsHourlyData();
            hourlyData.setDate(date);
            hourlyData.setMacAddress(macAddress);
            hourlyData.setActivityType(activityType.toString());
            hourlyData.setStepsPerHour(stepValue);
            // The start label is startHour plus the running index, zero-padded; with startHour 9
            // the first entry starts at 09:00:00.
            hourlyData.setStartHour((String.format(Locale.ENGLISH,"%02d", startHour + index)) + ":" + "00:00");
            index++;

            // After hour 23 the end becomes 00:00:00 and the counter restarts, so the next entry
            // starts at 00:00:00.
            if (startHour + index > 23) {
                hourlyData.setEndHour("00:00:00");
                // With startHour 22 the entries run 22 to 23, then 23 to 00; index becomes -22, so
                // the next entry runs 00 to 01.
                index = -startHour;
            } else {
                hourlyData.setEndHour((String.format(Locale.ENGLISH,"%02d", startHour + index)) + ":" + "00:00");
            }
            // Each hourly record carries a one-element minute list holding the whole hour's count.
            ArrayList<Integer> minuteData = new ArrayList<>();
            minuteData.add(stepValue);
            hourlyData.setMinuteWiseData(minuteData);
            // BleUtils derives calories and distance for each hour from that hour's count and the
            // context.
            hourlyData.setCaloriesPerHour(BleUtils.getCalories(stepValue, context));
            hourlyData.setDistancePerHour(BleUtils.getMeters(stepValue, context));

            hourlyData.setMacAddress(macAddress);

            hourlyDataList.add(hourlyData);

        }


        //convert to daily data
        if (ActivityType.WALK == activityType && hourlyDataList.size() > 0) {
            StepsDailyData dailyData = new StepsDailyData();
            dailyData.setmMacAddress(macAddress);
            dailyData.setmActivityType(activityType.toString());
            dailyData.setmDate(date);
            // totalSteps is the sum of every decoded hour, e.g. 528 + 100 = 628.
            dailyData.setmSteps(totalSteps);
            BleUtils.getCalories(totalSteps, context);
            dailyData.setmCalories(BleUtils.getCalories(totalSteps, context));
            dailyData.setmDistance(BleUtils.getMeters(totalSteps, context));
            TimeLogBeanSteps timeLogBeanSteps = new TimeLogBeanSteps();
            timeLogBeanSteps.setLogBeans(hourlyDataList);
            dailyData.setTimeLogBean(timeLogBeanSteps);

            WalkDataRes walkDataRes = new WalkDataRes(CommandType.WALK, command.getBaseRequest());
            StepsData stepsData = new StepsData();
            stepsData.setDailyData(dailyData);
            walkDataRes.setStepsData(stepsData);
            // The result is delivered to the requesting command's listener on whichever thread is
            // executing run().
            command.getResponseListener().onResponse(walkDataRes);

        }
    }
}
