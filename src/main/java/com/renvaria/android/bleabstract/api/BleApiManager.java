/*
 * Chooses a device-specific BLE API implementation from a device type that is kept in
 * SharedPreferences as JSON. getInstance builds the singleton once: it keeps the first Context,
 * loads metadata through BleApiUtils and opens the preferences and editor. init writes the type,
 * and getBleApi reads it back and maps it to an implementation. Because pref and editor are static
 * and only set in getInstance, getInstance must run before init, getDeviceType or getBleApi.
 * getSecondaryBleImpl maps a type passed in directly and never reads the preferences.
 */
package com.renvaria.android.bleabstract.api;

import android.content.Context;
import android.content.SharedPreferences;

import com.renvaria.android.bleabstract.BleApiUtils;
import com.renvaria.android.bleabstract.bleimpl.G215BleApiImpl;
import com.renvaria.android.bleabstract.bleimpl.IsportBleApiImpl;
import com.renvaria.android.bleabstract.bleimpl.JStyle1790BleApiImpl;
import com.renvaria.android.bleabstract.bleimpl.JStyle1810GBleApiImpl;
import com.renvaria.android.bleabstract.bleimpl.JStyle1939BleApiImpl;
import com.renvaria.android.bleabstract.bleimpl.JStyle1963DBleApiImpl;
import com.renvaria.android.bleabstract.bleimpl.JStyle1963YHBleApiImpl;
import com.renvaria.android.bleabstract.bleimpl.LeonardoBleApiImpl;
import com.renvaria.android.bleabstract.bleimpl.PC60FBleApiImpl;
import com.renvaria.android.bleabstract.bleimpl.SmartTBleApiImpl;
import com.renvaria.android.bleabstract.bleimpl.V7LeonardoBleApiImpl;
import com.renvaria.android.bleabstract.exceptions.DeviceNotInitializedException;
import com.renvaria.android.bleabstract.models.DeviceType;
import com.google.gson.Gson;

public class BleApiManager {

    public static final String PREF_NAME = "BleAbstract";
    public static final String TAG = BleApiManager.class.getSimpleName();
    /**
     * Holds the implementation resolved by the last getBleImpl call, and is overwritten on each
     * call that finds a stored type.
     */
    public BleApi mBleApi;
    public static Context context;
    public static final String DEVICE_TYPE = "deviceType";
    public static BleApiManager instance;

    // initialize the library sharedpreference
    public static SharedPreferences pref;

    // shared pref editor
    public static SharedPreferences.Editor editor;

    /**
     * A value of 0 matches Context.MODE_PRIVATE, so the preferences file is readable only by this
     * app.
     */
    public static int PRIVATE_MODE = 0;


    private BleApi getBleImpl() throws DeviceNotInitializedException {

        // getDeviceType parses the preferences afresh each time it is called, so the check and the
        // switch each do their own read.
        if (getDeviceType() != null) {
            switch (getDeviceType()) {

                case v2:
                    mBleApi = LeonardoBleApiImpl.getInstance(context);
                    break;
                case iSport:
                    mBleApi = IsportBleApiImpl.getInstance();
                    break;
                case v7:
                    mBleApi = V7LeonardoBleApiImpl.getInstance(context);
                    break;
                case smartT:
                    mBleApi = SmartTBleApiImpl.getInstance(context);
                    break;
                case G215:
                    mBleApi = G215BleApiImpl.Companion.getInstance(context);
                    break;

                case jstyle1939:
                    mBleApi = JStyle1939BleApiImpl.getInstance(context);
                    break;

                case jstyle1790:
                    mBleApi = JStyle1790BleApiImpl.getInstance(context);
                    break;

                case jstyle1810G:
                    mBleApi = JStyle1810GBleApiImpl.getInstance(context);
                    break;

                case jstyle1963D:
                    mBleApi = JStyle1963DBleApiImpl.getInstance(context);
                    break;


                case jstyle1963YH:
                    mBleApi = JStyle1963YHBleApiImpl.getInstance(context);
                    break;

                case spo2:
                    mBleApi = PC60FBleApiImpl.Companion.getInstance(context);
                    break;

                // iSport, v3 and any type not listed here all resolve to the Isport
                // implementation.
                default:
                    mBleApi = IsportBleApiImpl.getInstance();
                    break;
            }

        }
        else {
            new DeviceNotInitializedException("device is not initialized");
        }

        // If no type is stored, this returns whatever an earlier call left in mBleApi, or null if
        // there was none.
        return mBleApi;
    }


    public static BleApiManager getInstance(Context context) {


        // Only the first call sets things up, so the Context given on any later call is ignored.
        if (instance == null) {

            instance = new BleApiManager();
            BleApiManager.context = context;

            BleApiUtils.getMetadata(context);

            pref = BleApiManager.context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
            editor = pref.edit();
        }

        return instance;
    }

    public BleApi getBleApi() throws DeviceNotInitializedException {
        return getBleImpl();
    }

    public DeviceType getDeviceType() {

        // A missing key gives a null string, and Gson turns null into a null DeviceType, so
        // getBleImpl skips the switch.
        String deviceString = pref.getString(DEVICE_TYPE, null);
        Gson gson = new Gson();

        DeviceType deviceType = gson.fromJson(deviceString, DeviceType.class);

        return deviceType;
    }

    public void init(DeviceType deviceType) {

        Gson gson = new Gson();
        // By default Gson writes an enum constant such as v2 as the quoted JSON string "v2", which
        // getDeviceType parses back.
        String deviceTypeString = gson.toJson(deviceType);

        editor.putString(DEVICE_TYPE, deviceTypeString);
        // commit writes synchronously rather than in the background, but its boolean result is not
        // checked.
        editor.commit();
    }

    /**
     * Covers only jstyle1790, v2, jstyle1810G, jstyle1963YH and spo2. Any other type, or null,
     * falls through to return null and does not change mBleApi or the stored type.
     */
    public BleApi getSecondaryBleImpl(DeviceType deviceType) {
        if (deviceType != null) {
            switch (deviceType) {

                case jstyle1790:
                    return JStyle1790BleApiImpl.getInstance(context);

                case v2:
                    return LeonardoBleApiImpl.getInstance(context);

                case jstyle1810G:
                    return JStyle1810GBleApiImpl.getInstance(context);

                case jstyle1963YH:
                    return JStyle1963YHBleApiImpl.getInstance(context);

                case spo2:
                    return PC60FBleApiImpl.Companion.getInstance(context);

            }
        }

        return null;
    }

}
