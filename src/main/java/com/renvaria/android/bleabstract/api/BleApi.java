/*
 * Declares the operations that each band implementation must supply, in four groups: finding and
 * connecting to a band, commands, live data streams, and the service that keeps the connection.
 * Scans, connections, data reads and settings writes each take a listener for their outcome, while
 * live streams are returned as LiveData objects to observe. The interface holds no state of its
 * own, and busy and connection status are read or set only through its methods.
 */
package com.renvaria.android.bleabstract.api;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.renvaria.android.bleabstract.listeners.ConnectionResultListener;
import com.renvaria.android.bleabstract.listeners.DataResultListener;
import com.renvaria.android.bleabstract.listeners.ScanResultListener;
import com.renvaria.android.bleabstract.listeners.SettingsResultListener;
import com.renvaria.android.bleabstract.models.BusyStatus;
import com.renvaria.android.bleabstract.models.ConnectionStatus;
import com.renvaria.android.bleabstract.models.DeviceSupportedFeatures;
import com.renvaria.android.bleabstract.models.PPGData;
import com.renvaria.android.bleabstract.request.BleBaseRequest;
import com.renvaria.android.bleabstract.request.ConnectRequest;
import com.renvaria.android.bleabstract.request.ScanDeviceRequest;
import com.renvaria.android.bleabstract.response.ConnectionInfo;
import com.renvaria.android.bleabstract.response.LiveECGDataResponse;
import com.renvaria.android.bleabstract.response.LiveHealthData;
import com.renvaria.android.bleabstract.response.LiveStepsData;
import com.renvaria.android.bleabstract.response.LiveTemperatureData;
import com.renvaria.android.bleabstract.response.LiveWatchFaceUploadPercentage;
import com.renvaria.android.bleabstract.response.Spo2Response;
import com.renvaria.android.bleabstract.response.Spo2WaveResponse;

/**
 * One band, whatever its maker: every screen reaches the band through this interface, as
 * BleApiManager hands out the implementation of the chosen DeviceType.
 */
public interface BleApi {

    // Finding and connecting

    void scan(ScanDeviceRequest request, ScanResultListener listener);

    void stopScan();

    boolean isScanResultReturnedImmediately();

    /**
     * Connect, disconnect and setConnectionChangeListener all take the ConnectionResultListener
     * type, so one listener class can receive the outcomes of all three.
     */
    void connect(ConnectRequest request, ConnectionResultListener listener);

    void disconnect(ConnectionResultListener listener);

    void setConnectionChangeListener(ConnectionResultListener listener);

    void unpairDevice();

    ConnectionStatus getConnectionStatus();

    ConnectionInfo getConnectionInfo();

    String getMacAddress();

    DeviceSupportedFeatures getDeviceSupportedFeatures();

    // Commands

    void getData(BleBaseRequest request, DataResultListener listener);

    /**
     * Settings writes report through SettingsResultListener, while getData reports through
     * DataResultListener, though both take the same BleBaseRequest type.
     */
    void setUserSettings(BleBaseRequest request, SettingsResultListener listener);

    void clearCommandQueue();

    void cleanUpCommands();

    boolean canTerminateConnectionNow();

    BusyStatus getBusyStatus();

    /**
     * Callers can set the busy status as well as read it through getBusyStatus.
     */
    void setBusyStatus(BusyStatus busyStatus);

    // Live streams

    LiveData<ConnectionStatus> registerConnectionStatus();

    LiveData<LiveStepsData> registerLiveStepsData();

    LiveData<LiveHealthData> registerLiveHealthData();

    LiveData<LiveECGDataResponse> registerForLiveEcgData();

    LiveData<LiveTemperatureData> registerForLiveTemperatureData();

    /**
     * From here down, the streams are returned as MutableLiveData rather than LiveData, so a
     * caller holding one can also set or post values on it.
     */
    MutableLiveData<PPGData> registerLivePPGData();

    MutableLiveData<Spo2Response> registerLiveSpo2Data();

    MutableLiveData<Spo2WaveResponse> registerLiveSpo2WaveData();

    MutableLiveData<LiveWatchFaceUploadPercentage> registerLiveWatchFaceUploadData();

    // The service keeping the band connection

    boolean isBluetoothServiceRunning();

    void restartService();

    void stopService();

    void stopServiceAndRetainMacAddress();
}
