/*
 * Reads blood pressure for the paired band through the Room DAO and hands it to
 * ContractBPDashBoard. loadBpHourlyData spreads a day's hourly records into 24 hour slots and
 * sends 24 systolic and 24 diastolic entries with "HH:00" labels. When no hour has a positive
 * systolic value, it sends null series with the labels. loadDailyData sends the day's stored
 * summary, or null. Both query on the calling thread and post the result to the main looper, so
 * setContractBPDashBoard must be called before the posted work runs.
 */
package com.renvaria.android.leonardo.dashboard.health.viewmodel;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModel;

import com.github.mikephil.charting.data.Entry;
import com.renvaria.android.bleabstract.api.BleApiManager;
import com.renvaria.android.leonardo.dashboard.health.listeners.ContractBPDashBoard;
import com.renvaria.covedb.CoveAppDatabase;
import com.renvaria.covedb.bp.DaoBp;
import com.renvaria.covedb.bp.entities.EntityDailyBp;
import com.renvaria.covedb.bp.entities.EntityHourlyBp;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * The blood pressure day view's data for the paired band: a day's hourly readings as 24 systolic
 * and 24 diastolic points (0 where the hour has none), and the day's stored summary. The view hears
 * back on the main thread after the load call returns (it records the chosen day after asking).
 */
public class FragmentBloodPressureViewModel extends ViewModel {
    private final Context context;
    private LifecycleOwner mLifecycleOwner;
    private ContractBPDashBoard contractBPDashBoard;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public FragmentBloodPressureViewModel(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setMLifecycleOwner(LifecycleOwner owner) {
        this.mLifecycleOwner = owner;
    }

    public void setContractBPDashBoard(ContractBPDashBoard contract) {
        this.contractBPDashBoard = contract;
    }

    /**
     * Any failure getting the band's address becomes null, which both loads treat as no data
     * instead of querying.
     */
    private String macAddress() {
        try {
            return BleApiManager.getInstance(context).getBleApi().getMacAddress();
        } catch (Exception e) {
            return null;
        }
    }

    private static String dateOf(Calendar day) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        // Formats in the Calendar's own time zone, so the date key matches the day the caller
        // picked even when it differs from the device default.
        format.setTimeZone(day.getTimeZone());
        return format.format(day.getTime());
    }

    private DaoBp dao() {
        return CoveAppDatabase.getAppDatabase(context).daoBp();
    }

    public void loadBpHourlyData(Calendar day) {
        String mac = macAddress();
        List<EntityHourlyBp> hours = mac == null ? new ArrayList<>() : dao().getHourly(dateOf(day), mac);
        int[] systolic = new int[24];
        int[] diastolic = new int[24];
        boolean hasReading = false;
        for (EntityHourlyBp hour : hours) {
            // The hour slot is the first two characters of the start time, e.g. "14:00" goes to
            // slot 14.
            int h = Integer.parseInt(hour.getStartTime().substring(0, 2));
            // Hours with systolic 0 or less are skipped and leave both slots at 0. A later record
            // for the same hour overwrites an earlier one.
            if (h >= 0 && h < 24 && hour.getSystolicBp() > 0) {
                systolic[h] = hour.getSystolicBp();
                diastolic[h] = hour.getDiastolicBp();
                hasReading = true;
            }
        }
        ArrayList<Entry> sys = new ArrayList<>();
        ArrayList<Entry> dia = new ArrayList<>();
        ArrayList<String> labels = new ArrayList<>();
        for (int h = 0; h < 24; h++) {
            sys.add(new Entry(h, systolic[h]));
            dia.add(new Entry(h, diastolic[h]));
            labels.add(String.format(Locale.ENGLISH, "%02d:00", h));
        }
        // Copied into an effectively final local so the lambda can capture it.
        boolean any = hasReading;
        mainHandler.post(() -> {
            if (any) {
                contractBPDashBoard.updateHourlyLevelData(sys, dia, labels);
            } else {
                // With no reading, the 24 labels are still sent, alongside null series.
                contractBPDashBoard.updateHourlyLevelData(null, null, labels);
            }
        });
    }

    public void loadDailyData(Calendar day) {
        String mac = macAddress();
        EntityDailyBp daily = mac == null ? null : dao().getDaily(dateOf(day), mac);
        mainHandler.post(() -> contractBPDashBoard.updateDailyLevelData(daily));
    }
}
