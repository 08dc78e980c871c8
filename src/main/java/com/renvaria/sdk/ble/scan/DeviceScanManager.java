package com.renvaria.sdk.ble.scan;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.renvaria.sdk.ble.scan.model.BleDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * Scans for bands with Android's BLE scanner for a given time. With batch results the devices
 * come once, when the time is up; otherwise each new device is reported as it is found and an
 * empty completed batch ends the scan. A name filter keeps devices whose name starts with one of
 * the given names.
 */
public class DeviceScanManager {
    public static DeviceScanManager instance;

    public final Handler handler = new Handler(Looper.getMainLooper());
    public final List<BleDevice> foundDevices = new ArrayList<>();
    public BluetoothLeScanner scanner;
    public ScanCallback scanCallback;
    public Runnable stopRunnable;
    public boolean scanning;

    public static synchronized DeviceScanManager getInstance() {
        if (instance == null) {
            instance = new DeviceScanManager();
        }
        return instance;
    }

    public boolean isScanningInProgress() {
        return scanning;
    }

    public void scanAllDevices(Context context, long scanDuration, boolean batchResult, ScanResult result) {
        scanDevicesWithFilter(context, null, scanDuration, batchResult, result);
    }

    public void scanDevicesWithFilter(Context context, final String[] nameFilter, long scanDuration,
                                      final boolean batchResult, final ScanResult result) {
        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            throw new RuntimeException("Enable Location permission for bluetooth scan");
        }
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            throw new RuntimeException("Enable Bluetooth before starting scan");
        }
        scanner = adapter.getBluetoothLeScanner();
        if (scanner == null) {
            result.onScanFailed();
            return;
        }
        foundDevices.clear();
        scanning = true;
        scanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, android.bluetooth.le.ScanResult scanResult) {
                String name = scanResult.getDevice().getName();
                if (!matches(name, nameFilter)) {
                    return;
                }
                BleDevice device = new BleDevice(scanResult.getDevice(), scanResult.getRssi());
                int index = foundDevices.indexOf(device);
                if (index >= 0) {
                    foundDevices.get(index).setRssi(scanResult.getRssi());
                    return;
                }
                foundDevices.add(device);
                if (!batchResult) {
                    List<BleDevice> one = new ArrayList<>();
                    one.add(device);
                    result.onDevicesFound(one, false);
                }
            }

            @Override
            public void onScanFailed(int errorCode) {
                stopScan();
                result.onScanFailed();
            }
        };
        scanner.startScan(null, new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build(), scanCallback);
        stopRunnable = new Runnable() {
            @Override
            public void run() {
                stopScan();
                result.onDevicesFound(batchResult ? new ArrayList<>(foundDevices) : new ArrayList<BleDevice>(), true);
            }
        };
        handler.postDelayed(stopRunnable, scanDuration);
    }

    public static boolean matches(String name, String[] nameFilter) {
        if (nameFilter == null || nameFilter.length == 0) {
            return true;
        }
        if (name == null) {
            return false;
        }
        for (String filter : nameFilter) {
            if (filter != null && name.startsWith(filter)) {
                return true;
            }
        }
        return false;
    }

    public void stopScan() {
        if (stopRunnable != null) {
            handler.removeCallbacks(stopRunnable);
            stopRunnable = null;
        }
        if (scanning && scanner != null && scanCallback != null) {
            scanner.stopScan(scanCallback);
        }
        scanning = false;
    }
}
