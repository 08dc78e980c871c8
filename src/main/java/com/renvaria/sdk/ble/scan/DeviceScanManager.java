/*
 * A process-wide singleton that runs a timed LE scan and a companion-device association.
 * scanDavicesWithFilter checks permission and adapter, ends any earlier scan, then starts a
 * low-latency scan whose callback keeps one entry per address in foundDevices, and posts
 * stopRunnable on the main-looper handler to end the scan after scanDuration. stopScan is the one
 * teardown, used by the timer, a scan failure and the start of a new scan. For association,
 * associateDevice stores the listener and request code, the activity passes its result to
 * onAssociationResult, and finishAssociation gives each stored listener at most one answer.
 */
package com.renvaria.sdk.ble.scan;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.companion.AssociationRequest;
import android.companion.BluetoothLeDeviceFilter;
import android.companion.CompanionDeviceManager;
import android.content.Intent;
import android.content.IntentSender;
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
import java.util.regex.Pattern;

/**
 * Scans for bands with Android's BLE scanner for a given time. With batch results the devices
 * come once, when the time is up; otherwise each new device is reported as it is found and a
 * completed batch with every device found ends the scan. A name filter keeps devices whose name
 * starts with one of the given names.
 */
public class DeviceScanManager {
    /**
     * Set only by getInstance; every caller then shares the same scan state and pending
     * association.
     */
    public static DeviceScanManager instance;

    /**
     * Bound to the main looper, so the stop timer runs on the main thread; associateDevice also
     * passes it to the system, so the association callbacks arrive there too.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Reused across scans and cleared at each start. Reports hand out copies of the list, but
     * those copies share the BleDevice objects, so a later RSSI update also changes devices a
     * caller has already received.
     */
    public final List<BleDevice> foundDevices = new ArrayList<>();
    public BluetoothLeScanner scanner;
    public ScanCallback scanCallback;
    public Runnable stopRunnable;
    /**
     * True from the start of a scan until stopScan; stopScan uses it to decide whether the
     * platform scanner has to be stopped.
     */
    public boolean scanning;
    /**
     * Listener waiting for the chooser's answer, together with the request code that identifies
     * that answer; finishAssociation sets it back to null.
     */
    public AssociationResult pendingAssociation;
    public int pendingAssociationCode;

    public static synchronized DeviceScanManager getInstance() {
        if (instance == null) {
            instance = new DeviceScanManager();
        }
        return instance;
    }

    public boolean isScanningInProgress() {
        return scanning;
    }

    /**
     * The cast selects the array overload. A null filter makes matches return true, so every
     * device is kept, including devices without a name.
     */
    public void scanAllDevices(Context context, long scanDuration, boolean batchResult, ScanResult result) {
        scanDevicesWithFilter(context, (String[]) null, scanDuration, batchResult, result);
    }

    public void scanDevicesWithFilter(Context context, String nameFilter, long scanDuration,
                                      boolean batchResult, ScanResult result) {
        // A single name becomes a one-element array; a null name becomes a null array, which means
        // no filtering at all.
        scanDevicesWithFilter(context, nameFilter == null ? null : new String[]{nameFilter}, scanDuration, batchResult, result);
    }

    public void scanDevicesWithFilter(Context context, final String[] nameFilter, long scanDuration,
                                      final boolean batchResult, final ScanResult result) {
        // Missing location permission is thrown as an unchecked exception instead of going to
        // result.onScanFailed, so callers have to catch it. Only ACCESS_FINE_LOCATION is checked.
        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            throw new RuntimeException("Enable Location permission for bluetooth scan");
        }
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        // A missing or switched-off adapter is thrown the same way.
        if (adapter == null || !adapter.isEnabled()) {
            throw new RuntimeException("Enable Bluetooth before starting scan");
        }
        // This has to run before scanner and scanCallback are replaced: it stops the previous scan
        // with its own scanner and callback and removes its pending timer, so the old timer cannot
        // end the new scan.
        stopScan();
        scanner = adapter.getBluetoothLeScanner();
        // When there is no LE scanner, the failure goes through the callback; foundDevices is not
        // cleared and scanning stays false.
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
                // With a filter given, a device without a name never matches and is dropped.
                if (!matches(name, nameFilter)) {
                    return;
                }
                BleDevice device = new BleDevice(scanResult.getDevice(), scanResult.getRssi());
                // indexOf uses BleDevice.equals, which compares addresses. A band first seen at
                // -70 and then at -60 stays one entry, now holding -60, and is not reported a
                // second time.
                int index = foundDevices.indexOf(device);
                if (index >= 0) {
                    foundDevices.get(index).setRssi(scanResult.getRssi());
                    return;
                }
                foundDevices.add(device);
                // In batch mode nothing is reported here; the devices come only when the timer
                // fires.
                if (!batchResult) {
                    // each report holds every device found so far, so a list screen shows them all
                    result.onDevicesFound(new ArrayList<>(foundDevices), false);
                }
            }

            @Override
            public void onScanFailed(int errorCode) {
                // stopScan also removes the timer, so no completed batch follows the failure
                // report.
                stopScan();
                result.onScanFailed();
            }
        };
        // No platform filters are passed, so every advertisement reaches the callback and the name
        // check there does all the filtering.
        scanner.startScan(null, new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build(), scanCallback);
        stopRunnable = new Runnable() {
            @Override
            public void run() {
                stopScan();
                // Runs even when no device was found, which then gives an empty list with
                // isCompleted true; in non-batch mode this is the last report.
                result.onDevicesFound(new ArrayList<>(foundDevices), true);
            }
        };
        // scanDuration is in milliseconds; with 0 the stop is posted to run right away on the main
        // looper.
        handler.postDelayed(stopRunnable, scanDuration);
    }

    /**
     * Pairs one band through the system's companion-device chooser, filtered by name. The
     * chooser answers the activity with the request code; the activity hands that answer to
     * onAssociationResult.
     */
    public void associateDevice(final Activity activity, String[] nameFilter, final int requestCode, final AssociationResult result) {
        // Without the companion service the listener gets the failure at once, and nothing is
        // stored as pending.
        CompanionDeviceManager manager = (CompanionDeviceManager) activity.getSystemService(Context.COMPANION_DEVICE_SERVICE);
        if (manager == null) {
            result.onAssociationFailed("Companion devices not supported");
            return;
        }
        BluetoothLeDeviceFilter.Builder filter = new BluetoothLeDeviceFilter.Builder();
        // With a null or empty filter no name pattern is set, so the chooser offers any LE device.
        if (nameFilter != null && nameFilter.length > 0) {
            StringBuilder prefixes = new StringBuilder();
            for (String prefix : nameFilter) {
                // Each prefix is quoted and the prefixes are joined with "|": for {"Band", "Ring"}
                // the pattern is (\QBand\EQ|\QRing\E).*, so regex characters in a name are taken
                // literally and the trailing .* makes it a prefix match, like matches.
                prefixes.append(prefixes.length() == 0 ? "" : "|").append(Pattern.quote(prefix));
            }
            filter.setNamePattern(Pattern.compile("(" + prefixes + ").*"));
        }
        // setSingleDevice(true) asks the system for a single matching device instead of a list to
        // choose from.
        AssociationRequest request = new AssociationRequest.Builder().addDeviceFilter(filter.build()).setSingleDevice(true).build();
        // Stored before associate is called, so that the answer passed back can find them. A
        // second associateDevice made before the first is answered replaces both values, and the
        // first listener is then never called.
        pendingAssociation = result;
        pendingAssociationCode = requestCode;
        manager.associate(request, new CompanionDeviceManager.Callback() {
            @Override
            public void onDeviceFound(IntentSender chooserLauncher) {
                try {
                    // The chooser is started with the same requestCode, so its result passes the
                    // check in onAssociationResult.
                    activity.startIntentSenderForResult(chooserLauncher, requestCode, null, 0, 0, 0);
                } catch (IntentSender.SendIntentException e) {
                    finishAssociation(null, e.getMessage());
                }
            }

            @Override
            public void onFailure(CharSequence error) {
                finishAssociation(null, error);
            }
        }, handler);
    }

    /** The chooser's answer, passed on by the activity that started the association. */
    public void onAssociationResult(int requestCode, int resultCode, Intent data) {
        // Ignores activity results with a different code, and answers that arrive once
        // finishAssociation has already cleared the listener.
        if (requestCode != pendingAssociationCode || pendingAssociation == null) {
            return;
        }
        // The extra can hold a ScanResult or a BluetoothDevice; the next step turns a ScanResult
        // into its device, so both lead to the same address.
        Object device = resultCode == Activity.RESULT_OK && data != null ? data.getParcelableExtra(CompanionDeviceManager.EXTRA_DEVICE) : null;
        if (device instanceof android.bluetooth.le.ScanResult) {
            device = ((android.bluetooth.le.ScanResult) device).getDevice();
        }
        if (device instanceof BluetoothDevice) {
            finishAssociation(((BluetoothDevice) device).getAddress(), null);
        } else {
            // A result other than RESULT_OK, missing data or an extra of another type all end as
            // this failure.
            finishAssociation(null, "Association cancelled");
        }
    }

    /**
     * The listener is cleared before it is called, so a callback that starts a new association
     * keeps its new listener and is not overwritten with null afterwards.
     */
    public void finishAssociation(String address, CharSequence error) {
        AssociationResult result = pendingAssociation;
        pendingAssociation = null;
        if (result == null) {
            return;
        }
        if (address != null) {
            result.onAssociationSuccess(address);
        } else {
            result.onAssociationFailed(error);
        }
    }

    /**
     * Returns true for a null or empty filter and false for a null name. Null entries in the
     * filter are skipped. The check is a case-sensitive prefix test: "Band-01" matches {"Band"},
     * "band-01" does not.
     */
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

    /**
     * Can be called any number of times: a repeated call finds no timer and scanning false, and
     * then does nothing.
     */
    public void stopScan() {
        if (stopRunnable != null) {
            handler.removeCallbacks(stopRunnable);
            stopRunnable = null;
        }
        // The platform scanner is stopped only while a scan is running, so a call without an
        // active scan never reaches it.
        if (scanning && scanner != null && scanCallback != null) {
            scanner.stopScan(scanCallback);
        }
        scanning = false;
    }
}
