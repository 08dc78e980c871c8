/*
 * Loads one day of body temperature for the paired band and sends two results to
 * ContractTemperatureDashboard in one call. loadHourlyTemperatureData scans the day's hourly
 * records, keeping each hour's highest positive value and the day's overall low and high. It emits
 * 24 points rounded to one decimal with "HH:00" labels, or null points when no value is above 0.
 * It then sends the stored daily record, else one built from the scanned low and high, else null.
 * Queries run on the calling thread, and the contract must be set first.
 */
package com.renvaria.android.leonardo.dashboard.health.viewmodel;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModel;

import com.github.mikephil.charting.data.Entry;
import com.renvaria.android.bleabstract.api.BleApiManager;
import com.renvaria.android.leonardo.dashboard.health.listeners.ContractTemperatureDashboard;
import com.renvaria.covedb.CoveAppDatabase;
import com.renvaria.covedb.temperature.DaoTemperature;
import com.renvaria.covedb.temperature.entity.DailyTemperature;
import com.renvaria.covedb.temperature.entity.HourlyTemperature;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * The temperature day view's data: the paired band's hourly readings of a day as 24 chart points
 * (each hour's highest reading in deg C, 0 when it has none) and the day's low and high (the
 * stored daily record, else worked out from the hours).
 */
public class FragmentTemperatureViewModel extends ViewModel {
    private final Context context;
    private LifecycleOwner mLifecycleOwner;
    private ContractTemperatureDashboard contractTemperatureDashboard;

    public FragmentTemperatureViewModel(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setMLifecycleOwner(LifecycleOwner owner) {
        this.mLifecycleOwner = owner;
    }

    public void setContractTemperatureDashboard(ContractTemperatureDashboard contract) {
        this.contractTemperatureDashboard = contract;
    }

    public void loadHourlyTemperatureData(Calendar day) {
        String mac;
        // Any failure reaching the band becomes null, which skips both DAO queries.
        try {
            mac = BleApiManager.getInstance(context).getBleApi().getMacAddress();
        } catch (Exception e) {
            mac = null;
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        // Formats in the Calendar's own time zone, so the date key matches the chosen day.
        dateFormat.setTimeZone(day.getTimeZone());
        String date = dateFormat.format(day.getTime());
        DaoTemperature dao = CoveAppDatabase.getAppDatabase(context).daoTemperature();
        List<HourlyTemperature> hours = mac == null ? new ArrayList<>() : dao.getHourlyOfDayNewestFirst(date, mac);

        double[] highest = new double[24];
        double low = 0;
        double high = 0;
        for (HourlyTemperature hour : hours) {
            // The hour slot is the first two characters of the start time, e.g. "09:00" gives 9.
            int h = Integer.parseInt(hour.getStartTime().substring(0, 2));
            // A record with no values, or an hour outside 0 to 23, adds nothing.
            if (hour.getCodevalue() == null || h < 0 || h > 23) {
                continue;
            }
            for (Double value : hour.getCodevalue()) {
                if (value != null && value > 0) {
                    highest[h] = Math.max(highest[h], value);
                    high = Math.max(high, value);
                    // low starts at 0 meaning unset: the first positive value seeds it, later ones
                    // keep the minimum, e.g. 36.8 then 36.4 gives 36.4.
                    low = low == 0 ? value : Math.min(low, value);
                }
            }
        }

        ArrayList<Entry> entries = new ArrayList<>();
        ArrayList<String> labels = new ArrayList<>();
        for (int h = 0; h < 24; h++) {
            entries.add(new Entry(h, (float) oneDecimal(highest[h])));
            labels.add(String.format(Locale.ENGLISH, "%02d:00", h));
        }
        // high stays 0 only when no positive value was seen, so it doubles as the has-data flag.
        boolean hasReading = high > 0;
        contractTemperatureDashboard.updateHourlyLevelData(hasReading ? entries : null, labels);

        DailyTemperature daily = mac == null ? null : dao.getDaily(date, mac);
        // A stored daily record wins. A built one is only sent, not saved, and with neither a
        // record nor readings, null is sent.
        if (daily == null && hasReading) {
            daily = new DailyTemperature();
            daily.setMacAddress(mac);
            daily.setmDate(date);
            daily.setTemperature_low(oneDecimal(low));
            daily.setTemperature_high(oneDecimal(high));
        }
        contractTemperatureDashboard.updateDailyLevelData(daily);
    }

    /**
     * Rounds half up to one decimal on the decimal form, e.g. 36.75 becomes 36.8.
     */
    private static double oneDecimal(double value) {
        return BigDecimal.valueOf(value).setScale(1, RoundingMode.HALF_UP).doubleValue();
    }
}
