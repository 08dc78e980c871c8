/*
 * Decodes bytes the device sends back over BLE and turns them into responses for the command
 * awaiting a reply, or into events on the shared event bus. handleDeviceInput takes notifications
 * from the UART TX characteristic and routes them on byte 0, then on byte 1 or on the pending
 * command's name. onReadFromService handles direct characteristic reads. Packets whose byte 0 is
 * 127 form indexed sequences: appendPacket collects them in packetBuffer until a parse helper sees
 * the count announced by the first packet. After a reply is handled a ProcessNextItemEvent is
 * posted, directly or through handler, and packetBuffer, packetSize and macAddress carry state
 * from call to call.
 */
package com.renvaria.sdk.ble.parser;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.renvaria.sdk.ble.api.BleUUID;
import com.renvaria.sdk.ble.api.error.Error;
import com.renvaria.sdk.ble.api.error.Type;
import com.renvaria.sdk.ble.api.model.FindMyPhoneState;
import com.renvaria.sdk.ble.api.request.ActivityPauseResumetReq;
import com.renvaria.sdk.ble.api.request.BandDisplaySettingsReq;
import com.renvaria.sdk.ble.api.request.BloodPressureMeasurementReq;
import com.renvaria.sdk.ble.api.request.ChangeDistanceUnitReq;
import com.renvaria.sdk.ble.api.request.ChangeTemperatureUnitReq;
import com.renvaria.sdk.ble.api.request.ChangeWearingHandReq;
import com.renvaria.sdk.ble.api.request.CurrentSportModeReq;
import com.renvaria.sdk.ble.api.request.GetNearbyDeviceListReq;
import com.renvaria.sdk.ble.api.request.GetSocialDistanceScanSettingsReq;
import com.renvaria.sdk.ble.api.request.HeartRateMeasurementReq;
import com.renvaria.sdk.ble.api.request.HeartRateZoneReq;
import com.renvaria.sdk.ble.api.request.LiftWristViewReq;
import com.renvaria.sdk.ble.api.request.LiveStepsControlReq;
import com.renvaria.sdk.ble.api.request.MessageAlertSwitchesReq;
import com.renvaria.sdk.ble.api.request.MessageContentReq;
import com.renvaria.sdk.ble.api.request.MusicStatusNotificationReq;
import com.renvaria.sdk.ble.api.request.SaveBpCalibrationReq;
import com.renvaria.sdk.ble.api.request.SaveFitnessProfileReq;
import com.renvaria.sdk.ble.api.request.SaveProbeReq;
import com.renvaria.sdk.ble.api.request.SedentaryReminderReq;
import com.renvaria.sdk.ble.api.request.SetAlarmReq;
import com.renvaria.sdk.ble.api.request.SetSocialDistanceScanSettingsReq;
import com.renvaria.sdk.ble.api.request.SetWalkTargetReq;
import com.renvaria.sdk.ble.api.request.StopMessageNotificationReq;
import com.renvaria.sdk.ble.api.request.TemperatureMeasurementReq;
import com.renvaria.sdk.ble.api.request.TimeIntervalForAutomaticHeartRateReq;
import com.renvaria.sdk.ble.api.request.TimeIntervalForAutomaticTemperatureReq;
import com.renvaria.sdk.ble.api.request.TodaysStepsDataReq;
import com.renvaria.sdk.ble.api.request.Vo2MaxReq;
import com.renvaria.sdk.ble.api.response.ActivityPauseResumeRes;
import com.renvaria.sdk.ble.api.response.BandDisplaySettingsRes;
import com.renvaria.sdk.ble.api.response.BaseResponse;
import com.renvaria.sdk.ble.api.response.BloodPressureMeasurementRes;
import com.renvaria.sdk.ble.api.response.ChangeDistanceUnitRes;
import com.renvaria.sdk.ble.api.response.ChangeTemperatureUnitRes;
import com.renvaria.sdk.ble.api.response.ChangeWearingHandRes;
import com.renvaria.sdk.ble.api.response.CurrentSportModesRes;
import com.renvaria.sdk.ble.api.response.DeleteNearbyDevicesRes;
import com.renvaria.sdk.ble.api.response.FindMyPhoneRes;
import com.renvaria.sdk.ble.api.response.GetNearbyDevicesMacRes;
import com.renvaria.sdk.ble.api.response.GetNearbyDevicesRes;
import com.renvaria.sdk.ble.api.response.GetSocialDistanceScanSettingsRes;
import com.renvaria.sdk.ble.api.response.GetTimeRes;
import com.renvaria.sdk.ble.api.response.HeartRateMeasurementRes;
import com.renvaria.sdk.ble.api.response.HeartRateZoneRes;
import com.renvaria.sdk.ble.api.response.HrBpDataRes;
import com.renvaria.sdk.ble.api.response.LiftWristViewRes;
import com.renvaria.sdk.ble.api.response.LiveHealthRes;
import com.renvaria.sdk.ble.api.response.LiveStepsControlRes;
import com.renvaria.sdk.ble.api.response.LiveStepsRes;
import com.renvaria.sdk.ble.api.response.LiveTemperatureRes;
import com.renvaria.sdk.ble.api.response.MessageAlertSwitchesRes;
import com.renvaria.sdk.ble.api.response.MessageContentRes;
import com.renvaria.sdk.ble.api.response.MusicStatusNotificationRes;
import com.renvaria.sdk.ble.api.response.RawEcgRes;
import com.renvaria.sdk.ble.api.response.ReadBatteryLevelRes;
import com.renvaria.sdk.ble.api.response.ReadDeviceFirmwareVersionRes;
import com.renvaria.sdk.ble.api.response.ReadDeviceHardwareVersionRes;
import com.renvaria.sdk.ble.api.response.ReadDeviceInfoRes;
import com.renvaria.sdk.ble.api.response.ReadDeviceManufacturerRes;
import com.renvaria.sdk.ble.api.response.ReadDeviceModelRes;
import com.renvaria.sdk.ble.api.response.ReadDeviceNameRes;
import com.renvaria.sdk.ble.api.response.ReadDeviceSerialNumberRes;
import com.renvaria.sdk.ble.api.response.ReadDeviceSoftwareVersionRes;
import com.renvaria.sdk.ble.api.response.ReadManualBpRes;
import com.renvaria.sdk.ble.api.response.RrDataRes;
import com.renvaria.sdk.ble.api.response.RunningDataRes;
import com.renvaria.sdk.ble.api.response.SaveBpCalibrationRes;
import com.renvaria.sdk.ble.api.response.SaveFitnessProfileRes;
import com.renvaria.sdk.ble.api.response.SaveProbeRes;
import com.renvaria.sdk.ble.api.response.SetAlarmRes;
import com.renvaria.sdk.ble.api.response.SetSedentaryReminderRes;
import com.renvaria.sdk.ble.api.response.SetSocialDistanceScanSettingsRes;
import com.renvaria.sdk.ble.api.response.SetWalkTargetRes;
import com.renvaria.sdk.ble.api.response.SleepDataRes;
import com.renvaria.sdk.ble.api.response.StopMessageNotificationRes;
import com.renvaria.sdk.ble.api.response.TemperatureDataRes;
import com.renvaria.sdk.ble.api.response.TimeIntervalForAutomaticHeartRateRes;
import com.renvaria.sdk.ble.api.response.TimeIntervalForAutomaticTemperatureRes;
import com.renvaria.sdk.ble.api.response.TodaysStepsDataRes;
import com.renvaria.sdk.ble.api.response.Vo2MaxRes;
import com.renvaria.sdk.ble.api.response.WalkDataRes;
import com.renvaria.sdk.ble.eventbus.BleEventBusManager;
import com.renvaria.sdk.ble.events.BleInfoEvent;
import com.renvaria.sdk.ble.events.ProcessNextItemEvent;
import com.renvaria.sdk.ble.events.ResponseEvent;
import com.renvaria.sdk.ble.events.ResponseStatus;
import com.renvaria.sdk.ble.events.ResponseType;
import com.renvaria.sdk.ble.helper.LogsHelper;
import com.renvaria.sdk.ble.model.BleDeviceInfo;
import com.renvaria.sdk.ble.model.CommandObject;
import com.renvaria.sdk.ble.model.CommandType;
import com.renvaria.sdk.ble.model.RawData;
import com.renvaria.sdk.ble.model.RequestPayload;
import com.renvaria.sdk.ble.model.ResponseData;
import com.renvaria.sdk.ble.utils.BlePreferenceManager;
import com.renvaria.sdk.ble.utils.BleUtils;
import com.renvaria.sdk.ble.utils.CommandNames;
import com.renvaria.sdk.ble.utils.CommonPreference;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Stateful decoder reached through getInstance. Callers pass a Context, the pending CommandObject
 * (possibly null) and the raw bytes. The parser resolves that command through its response
 * listener, marks it completed, or leaves it pending while a multi-packet sequence is still
 * arriving.
 */
public class ProtocolParser {

    public static final String TAG = "ProtocolParser";

    /**
     * Single shared instance created lazily by getInstance. Because packetBuffer, packetSize and
     * macAddress live on it, every caller shares one packet sequence in progress at a time.
     */
    public static ProtocolParser instance;

    /**
     * Last MAC address read from preferences. Several collectors re-read it only when the command
     * has a request payload; otherwise they reuse whatever value an earlier call left here,
     * including the refresh done for seven-day walk data.
     */
    public String macAddress;

    /**
     * Total packet count announced in bytes 4–5 of the first packet of a 127 sequence. The field
     * is kept between calls, so when a lone reply whose byte 0 is not 127 is checked, it may still
     * hold a count from an older sequence.
     */
    public int packetSize;

    /**
     * Packets of the sequence in progress, each stored as Arrays.toString text such as "[127, 0,
     * 0, 0, 3, 0]". The collectors read the first entry back from this text to get the packet
     * count, and they hand a copy of the whole list to the listener.
     */
    public ArrayList<String> packetBuffer;

    /**
     * Android's no-argument Handler binds to the Looper of the thread that creates the singleton
     * and throws if that thread has none. handleDeviceInput swaps in a main-looper handler when
     * that thread has died.
     */
    public Handler handler = new Handler();

    /**
     * bytesToString compares the given charset against this instance with equals. It replaces zero
     * bytes only on a match.
     */
    public final Charset utf8Charset = Charset.forName("UTF-8");

    /**
     * Creates the parser on the first call and returns that same object afterwards. Its buffered
     * sequence and stored MAC address therefore persist across every notification routed through
     * it.
     */
    public static ProtocolParser getInstance() {
        if (instance == null) {
            instance = new ProtocolParser();
        }
        return instance;
    }

    /**
     * Parses a notification message received from the device.
     *
     * @param bytes value of message
     */
    public void handleDeviceInput(Context context, CommandObject currentCmd, byte[] bytes, char[] uuid) {
        // A Handler whose looper thread has ended cannot run posted work. Rebinding it to the main
        // looper keeps the deferred ProcessNextItemEvent posts further down from being lost.
        if (!handler.getLooper().getThread().isAlive()) {
            handler = new Handler(Looper.getMainLooper());
        }
        try {
            // The characteristic UUID arrives as a char array. Only notifications from
            // UART_TX_CHARACTERISTIC, compared without regard to case, are decoded; any other UUID
            // falls through and nothing happens.
            String uuidString = new String(uuid);
            if (uuidString.equalsIgnoreCase(BleUUID.UART_TX_CHARACTERISTIC)) {
                // The whole packet is rendered once as "[b0, b1, ...]". The live-stream branches
                // send this text unchanged. The byte-0 127 branch reuses the variable to parse the
                // first buffered packet instead.
                String strValue = Arrays.toString(bytes);
                // Byte 0 selects a family of replies and byte 1 the reply within it. Family -128
                // (0x80) covers replies such as save probe, lift wrist view, fitness profile,
                // units and intervals, and also carries hardware and firmware revisions, local
                // time and battery level.
                if (bytes[0] == -128) {
                    BleDeviceInfo deviceInfo = BleDeviceInfo.getInstance();
                    switch (bytes[1]) {
                        case -112: //  Save Probe
                            LogsHelper.d(TAG, "Set Prob CMD_ID_90 response in Protocol Parser!!!");
                            // The instanceof check ties this reply to a pending SaveProbeReq. If
                            // it fails, or if currentCmd is null, nothing is delivered, but
                            // ProcessNextItemEvent below is still posted. The packet text, for
                            // example "[-128, -112, 1, 0]", is the only entry in the data list and
                            // is handed over undecoded.
                            if (currentCmd != null && currentCmd.getBaseRequest() instanceof SaveProbeReq) {
                                ArrayList<String> datalist = new ArrayList<>();
                                datalist.add(Arrays.toString(bytes));
                                BaseResponse response = new SaveProbeRes(CommandType.SET_PROBE, currentCmd.getBaseRequest());
                                ResponseData responseData = new ResponseData();
                                responseData.setDataList(datalist);
                                response.setResponseData(responseData);
                                // The command is marked completed before its listener's onResponse
                                // runs. A listener that looks at the command during the callback
                                // therefore already sees it finished.
                                currentCmd.setCompleted(true);
                                currentCmd.getResponseListener().onResponse(response);
                                LogsHelper.d(TAG, "Set Prob CMD_ID_90 response send from parser to impl!!!");
                            }
                            // This is posted whether or not a response was delivered, so an
                            // unmatched or unsolicited reply still lets the next queued item go.
                            BleEventBusManager.getInstance().getEventBus().post(new ProcessNextItemEvent());
                            break;
                        // Byte-1 values 13 and -115 are handled alike, as a lift-wrist-view reply
                        // gated on a pending LiftWristViewReq.
                        case 13:
                        case -115: //  Lift wrist view
                            if (currentCmd != null && currentCmd.getBaseRequest() instanceof LiftWristViewReq) {
                                ArrayList<String> datalist = new ArrayList<>();
                                datalist.add(Arrays.toString(bytes));
                                BaseResponse response = new LiftWristViewRes(CommandType.SET_LIFT_WRIST, currentCmd.getBaseRequest());
                                ResponseData responseData = new ResponseData();
                                responseData.setDataList(datalist);
                                response.setResponseData(responseData);
                                currentCmd.setCompleted(true);
                                currentCmd.getResponseListener().onResponse(response);
                            }
                            BleEventBusManager.getInstance().getEventBus().post(new ProcessNextItemEvent());
                            break;
                        case -127: //  Save Fitness Profile
                            if (currentCmd != null && currentCmd.getBaseRequest() instanceof SaveFitnessProfileReq) {
                                // Only a bytes[4] value of 1 saves the request's weight and height
                                // to preferences. The running and walk collectors read them back
                                // from there, falling back to 55 and 165 when unset. The response
                                // itself is delivered whatever bytes[4] holds.
                                if (bytes[4] == 0x1) {
                                    SaveFitnessProfileReq fitnessProfileReq = (SaveFitnessProfileReq) currentCmd.getBaseRequest();
                                    BlePreferenceManager.savePreference(context, CommonPreference.USER_WEIGHT, fitnessProfileReq.getWeight());
                                    BlePreferenceManager.savePreference(context, CommonPreference.USER_HEIGHT, fitnessProfileReq.getHeight());
                                }
                                ArrayList<String> datalist = new ArrayList<>();
                                datalist.add(Arrays.toString(bytes));
                                BaseResponse response = new SaveFitnessProfileRes(CommandType.SAVE_HEIGHT_WEIGHT, currentCmd.getBaseRequest());
                                ResponseData responseData = new ResponseData();
                                responseData.setDataList(datalist);
                                response.setResponseData(responseData);
                                currentCmd.setCompleted(true);
                                currentCmd.getResponseListener().onResponse(response);
                            }
                            BleEventBusManager.getInstance().getEventBus().post(new ProcessNextItemEvent());
                            break;
                        // Reply -126 marks whatever command is pending as completed, with no
                        // response object for its listener, and then posts ProcessNextItemEvent.
                        case -126:
                            if (currentCmd != null) {
                                currentCmd.setCompleted(true);
                            }
                            BleEventBusManager.getInstance().getEventBus().post(new ProcessNextItemEvent());
                            break;
                        case -125:
                        case -124:
                        case -122:
                        case -121:
                            switch (bytes[4]) {
                            }
                            // Replies -125, -124, -122 and -121 are treated alike: complete any
                            // pending command without a response and post ProcessNextItemEvent.
                            // Reading bytes[4] above still throws for a packet shorter than five
                            // bytes, and the outer catch turns that into a failure.
                            if (currentCmd != null) {
                                currentCmd.setCompleted(true);
                            }
                            BleEventBusManager.getInstance().getEventBus().post(new ProcessNextItemEvent());
                            break;
                        case -123: // Set device modes
                            // Status bytes 0 and 1 both count as success; any other value counts
                            // as failure. The outcome is only posted as a SET_DEVICE_MODE
                            // ResponseEvent. This branch neither marks currentCmd completed nor
                            // posts ProcessNextItemEvent.
                            if (bytes[4] == 0x1 || bytes[4] == 0x0) {
                                BleEventBusManager.getInstance().getEventBus().post(new ResponseEvent(ResponseType.SET_DEVICE_MODE, ResponseStatus.RESPONSE_STATUS_SUCCESS));
                            } else {
                                BleEventBusManager.getInstance().getEventBus().post(new ResponseEvent(ResponseType.SET_DEVICE_MODE, ResponseStatus.RESPONSE_STATUS_FAILURE));
                            }
                            break;
                        case -120:
                        case -119:
                        case -118:
                            switch (bytes[4]) {
                            }
                            break;
                        case -117: //  Band display settings
                            // Band display settings and wearing hand replies follow the save-probe
                            // pattern. Each is gated on its own request class, and
                            // ProcessNextItemEvent is posted either way.
                            if (currentCmd != null && currentCmd.getBaseRequest() instanceof BandDisplaySettingsReq) {
                                ArrayList<String> datalist = new ArrayList<>();
                                datalist.add(Arrays.toString(bytes));
                                BaseResponse response = new BandDisplaySettingsRes(CommandType.SET_BAND_DISPLAY_SETTINGS, currentCmd.getBaseRequest());
                                ResponseData responseData = new ResponseData();
                                responseData.setDataList(datalist);
                                response.setResponseData(responseData);
                                currentCmd.setCompleted(true);
                                currentCmd.getResponseListener().onResponse(response);
                            }
                            BleEventBusManager.getInstance().getEventBus().post(new ProcessNextItemEvent());
                            break;
                        case -116: //  Change Wearing Hand
                            if (currentCmd != null && currentCmd.getBaseRequest() instanceof ChangeWearingHandReq) {
                                ArrayList<String> datalist = new ArrayList<>();
                                datalist.add(Arrays.toString(bytes));
                                BaseResponse response = new ChangeWearingHandRes(CommandType.SET_HAND_PREFERENCE, currentCmd.getBaseRequest());
                                ResponseData responseData = new ResponseData();
                                responseData.setDataList(datalist);
                                response.setResponseData(responseData);
                                currentCmd.setCompleted(true);
                                currentCmd.getResponseListener().onResponse(response);
                            }
                            BleEventBusManager.getInstance().getEventBus().post(new ProcessNextItemEvent());
                            break;
                        case -96: // Set Temperature Unit
                            LogsHelper.d(TAG, "Set Temperature Unit CMD_ID_A0 response in Protocol Parser!!!");
                            // Temperature unit, automatic temperature interval and distance unit
                            // replies follow the same pattern. The raw packet goes to the listener
                            // only when the pending request class matches, and
                            // ProcessNextItemEvent follows regardless.
                            if (currentCmd != null && currentCmd.getBaseRequest() instanceof ChangeTemperatureUnitReq) {
                                ArrayList<String> datalist = new ArrayList<>();
                                datalist.add(Arrays.toString(bytes));
                                BaseResponse response = new ChangeTemperatureUnitRes(CommandType.SET_TEMPERATURE_UNIT, currentCmd.getBaseRequest());
                                ResponseData responseData = new ResponseData();
                                responseData.setDataList(datalist);
                                response.setResponseData(responseData);
                                currentCmd.setCompleted(true);
                                currentCmd.getResponseListener().onResponse(response);
                                LogsHelper.d(TAG, "Set Prob CMD_ID_90 response send from parser to impl!!!");
                            }
                            BleEventBusManager.getInstance().getEventBus().post(new ProcessNextItemEvent());
                            break;
                        case -95: // Set Time Interval For Automatic Temperature Measurement
                            LogsHelper.d(TAG, "Set Prob CMD_ID_90 response in Protocol Parser!!!");
                            if (currentCmd != null && currentCmd.getBaseRequest() instanceof TimeIntervalForAutomaticTemperatureReq) {
                                ArrayList<String> datalist = new ArrayList<>();
                                datalist.add(Arrays.toString(bytes));
                                BaseResponse response = new TimeIntervalForAutomaticTemperatureRes(CommandType.TIME_INTERVAL_FOR_AUTOMATIC_TEMPERATURE, currentCmd.getBaseRequest());
                                ResponseData responseData = new ResponseData();
                                responseData.setDataList(datalist);
                                response.setResponseData(responseData);
                                currentCmd.setCompleted(true);
                                currentCmd.getResponseListener().onResponse(response);
                                LogsHelper.d(TAG, "Set Prob CMD_ID_90 response send from parser to impl!!!");
                            }
                            BleEventBusManager.getInstance().getEventBus().post(new ProcessNextItemEvent());
                            break;
                        case -94: // Set Distance Unit
                            LogsHelper.d(TAG, "Set Temperature Unit CMD_ID_A0 response in Protocol Parser!!!");
                            if (currentCmd != null && currentCmd.getBaseRequest() instanceof ChangeDistanceUnitReq) {
                                ArrayList<String> datalist = new ArrayList<>();
                                datalist.add(Arrays.toString(bytes));
                                BaseResponse response = new ChangeDistanceUnitRes(CommandType.SET_DISTANCE_UNIT, currentCmd.getBaseRequest());
                                ResponseData responseData = new ResponseData();
                                responseData.setDataList(datalist);
                                response.setResponseData(responseData);
                                currentCmd.setCompleted(true);
                                currentCmd.getResponseListener().onResponse(response);
                                LogsHelper.d(TAG, "Set Prob CMD_ID_90 response send from parser to impl!!!");
                            }
                            BleEventBusManager.getInstance().getEventBus().post(new ProcessNextItemEvent());
                            break;
                        case 0x1: // HW version
                            // Text starts at index 4, so bytes 0–3 are skipped. bytesToString
                            // turns zero padding into spaces and trims it: the bytes of "V1"
                            // followed by two zeros yield "V1". Only BleDeviceInfo and a
                            // BleInfoEvent are updated; the pending command is neither completed
                            // nor followed by ProcessNextItemEvent.
                            deviceInfo.setHwRevision(bytesToString(Arrays.copyOfRange(bytes, 4, bytes.length), utf8Charset));
                            BleEventBusManager.getInstance().getEventBus().post(new BleInfoEvent());
                            break;
                        case 0x2: // Firmware version
                            // The firmware revision is decoded the same way from index 4. Unlike
                            // the hardware revision, setFirmwareRevision also receives the
                            // context.
                            deviceInfo.setFirmwareRevision(bytesToString(Arrays.copyOfRange(bytes, 4, bytes.length), utf8Charset), context);
                            BleEventBusManager.getInstance().getEventBus().post(new BleInfoEvent());
                            break;
                        case 0x6:  // Local Time
                            // This reply is matched by command name rather than request class.
                            // getCmdName() yields an enum constant, as its use in a switch further
                            // down shows, so == compares identities correctly.
                            if (currentCmd != null && currentCmd.getCmdName() == CommandNames.GET_DEVICE_TIME) {
                                BaseResponse response = new GetTimeRes(CommandType.GET_TIME, currentCmd.getBaseRequest());
                                ArrayList<String> datalist = new ArrayList<>();
                                datalist.add(Arrays.toString(bytes));
                                ResponseData responseData = new ResponseData();
                                responseData.setDataList(datalist);
                                response.setResponseData(responseData);
                                currentCmd.setCompleted(true);
                                currentCmd.getResponseListener().onResponse(response);
                            }
                            BleEventBusManager.getInstance().getEventBus().post(new ProcessNextItemEvent());
                            break;
                        case 0x8: // Battery Level
                            // The battery percentage is the signed byte at index 4; values 0 to
                            // 100 pass through unchanged. There is no request-class check, so
                            // whichever command is pending receives the ReadBatteryLevelRes.
                            byte batteryPercent = bytes[4];
                            if (currentCmd != null) {
                                ReadBatteryLevelRes baseResponse = new ReadBatteryLevelRes(CommandType.READ_BATTERY_LEVEL, currentCmd.getBaseRequest());
                                baseResponse.setBatteryLevel(batteryPercent);
                                currentCmd.setCompleted(true);
                                currentCmd.getResponseListener().onResponse(baseResponse);
                            }
                            BleEventBusManager.getInstance().getEventBus().post(new ProcessNextItemEvent());
                            break;
                        default:
                            break;
                    }
                } else if (bytes[0] == -127) {
                    // Family -127 (0x81) covers health, activity and history replies.
                    // Single-packet replies of history types (12, 2, 5, 6) still go through
                    // appendPacket, so the same collectors that finish 127 sequences also complete
                    // them.
                    switch (bytes[1]) {
                        case -120:
                            switch (bytes[4]) {
                            }
                            break;
                        case -102: // Delete Nearby Device List
                            // No request-class check is made here. Any pending command receives
                            // the DeleteNearbyDevicesRes built from the raw packet.
                            if (currentCmd != null) {
                                ArrayList<String> datalist = new ArrayList<>();
                                datalist.add(Arrays.toString(bytes));
                                BaseResponse response = new DeleteNearbyDevicesRes(CommandType.DELETE_NEARBY_DEVICE_LIST, currentCmd.getBaseRequest());
                                ResponseData responseData = new ResponseData();
                                responseData.setDataList(datalist);
                                response.setResponseData(responseData);
                                currentCmd.setCompleted(true);
                                currentCmd.getResponseListener().onResponse(response);
                            }
                            BleEventBusManager.getInstance().getEventBus().post(new ProcessNextItemEvent());
                            break;
                        case -118: // Blood pressure measurement
                            // Blood pressure, sport mode, activity pause/resume and BP calibration
                            // replies each pass the raw packet on when the matching request class
                            // is pending, then post ProcessNextItemEvent either way.
                            if (currentCmd != null && currentCmd.getBaseRequest() instanceof BloodPressureMeasurementReq) {
                                ArrayList<String> datalist = new ArrayList<>();
                                datalist.add(Arrays.toString(bytes));
                                BaseResponse response = new BloodPressureMeasurementRes(CommandType.BLOOD_PRESSURE_CONTROL, currentCmd.getBaseRequest());
                                ResponseData responseData = new ResponseData();
                                responseData.setDataList(datalist);
                                response.setResponseData(responseData);
                                currentCmd.setCompleted(true);
                                currentCmd.getResponseListener().onResponse(response);
                            }
                            BleEventBusManager.getInstance().getEventBus().post(new ProcessNextItemEvent());
                            break;
                        case -117: // Current Sports Modes
                            if (currentCmd != null && currentCmd.getBaseRequest() instanceof CurrentSportModeReq) {
                                ArrayList<String> datalist = new ArrayList<>();
                                datalist.add(Arrays.toString(bytes));
                                BaseResponse response = new CurrentSportModesRes(CommandType.CURRENT_SPORT_MODE, currentCmd.getBaseRequest());
                                ResponseData responseData = new ResponseData();
                                responseData.setDataList(datalist);
                                response.setResponseData(responseData);
                                currentCmd.setCompleted(true);
                                currentCmd.getResponseListener().onResponse(response);
                            }
                            BleEventBusManager.getInstance().getEventBus().post(new ProcessNextItemEvent());
                            break;
                        case -105: // Activity pause / resume
                            if (currentCmd != null && currentCmd.getBaseRequest() instanceof ActivityPauseResumetReq) {
                                ArrayList<String> datalist = new ArrayList<>();
                                datalist.add(Arrays.toString(bytes));
                                BaseResponse response = new ActivityPauseResumeRes(CommandType.ACTIVITY_PAUSE, currentCmd.getBaseRequest());
                                ResponseData responseData = new ResponseData();
                                responseData.setDataList(datalist);
                                response.setResponseData(responseData);
                                currentCmd.setCompleted(true);
                                currentCmd.getResponseListener().onResponse(response);
                            }
                            BleEventBusManager.getInstance().getEventBus().post(new ProcessNextItemEvent());
                            break;
                        case -104: // BP calibration
                            LogsHelper.d(TAG, "BP Calibration in Protocol Parser!!!");
                            if (currentCmd != null && currentCmd.getBaseRequest() instanceof SaveBpCalibrationReq) {
                                ArrayList<String> datalist = new ArrayList<>();
                                datalist.add(Arrays.toString(bytes));
                                BaseResponse response = new SaveBpCalibrationRes(CommandType.SET_BP_CALIBRATION, currentCmd.getBaseRequest());
                                ResponseData responseData = new ResponseData();
                                responseData.setDataList(datalist);
                                response.setResponseData(responseData);
                                currentCmd.setCompleted(true);
                                currentCmd.getResponseListener().onResponse(response);
                                LogsHelper.d(TAG, "BP Calibration response send from parser to impl!!!");
                            }
                            BleEventBusManager.getInstance().getEventBus().post(new ProcessNextItemEvent());
                            break;
                        case 11: // Seven days walk raw data
                            {
                                // Seven-day walk data bypasses the command listener. The raw
                                // packet is posted as a RawData event tagged
                                // GET_SEVEN_DAYS_WALK_DATA, and the pending command is neither
                                // completed nor followed by ProcessNextItemEvent.
                                ArrayList<String> rawDataList = new ArrayList<>();
                                rawDataList.add(Arrays.toString(bytes));
                                BleEventBusManager.getInstance().getEventBus().post(new RawData(rawDataList, ResponseType.GET_SEVEN_DAYS_WALK_DATA));
                                // The stored MAC address is refreshed into the field after
                                // posting. Collectors that skip their own preference read when a
                                // command lacks a payload later use this value.
                                macAddress = BlePreferenceManager.getPreference(context, CommonPreference.BLE_DEVICE_ADDRESS, "");
                            }
                            break;
                        case 12:
                            // Byte 0 here is not 127, so appendPacket resets packetBuffer to this
                            // one packet. parseOneMinSleepData then sees a first packet that is
                            // not 127 and delivers it at once.
                            appendPacket(bytes);
                            parseOneMinSleepData(context, currentCmd, bytes);
                            break;
                        case 26: // Nearby device list
                            // && binds tighter than ||, so the test is (bytes[2]==4 and
                            // bytes[3]==0) or (bytes[2]==5 and bytes[3]==0). Such a reply gets an
                            // empty nearby-device list and completes the command immediately. Any
                            // other reply is buffered and handed to parseNearbyDeviceList.
                            if (bytes[2] == 4 && bytes[3] == 0 || bytes[2] == 5 && bytes[3] == 0) {
                                ResponseData responseData = new ResponseData();
                                responseData.setDataList(new ArrayList<>());
                                BaseResponse response = new GetNearbyDevicesRes(CommandType.GET_NEARBY_DEVICE_LIST, currentCmd.getBaseRequest());
                                responseData.setResponseType(ResponseType.READ_NEARBY_DEVICE_LIST);
                                response.setResponseData(responseData);
                                currentCmd.setCompleted(true);
                                currentCmd.getResponseListener().onResponse(response);
                                BleEventBusManager.getInstance().getEventBus().post(new ProcessNextItemEvent());
                            } else {
                                appendPacket(bytes);
                                parseNearbyDeviceList(context, currentCmd);
                            }
                            break;
                        case 27: // Live temperature
                            {
                                // When a TemperatureMeasurementReq is pending, the live reading
                                // marks it completed and posts ProcessNextItemEvent. Then each
                                // live temperature packet, with or without a pending command, is
                                // posted as a GET_LIVE_TEMPERATURE ResponseEvent.
                                if (currentCmd != null && currentCmd.getBaseRequest() instanceof TemperatureMeasurementReq) {
                                    if (currentCmd != null) {
                                        currentCmd.setCompleted(true);
                                    }
                                    BleEventBusManager.getInstance().getEventBus().post(new ProcessNextItemEvent());
                                }
                                ResponseData responseData = new ResponseData();
                                ArrayList<String> dataList = new ArrayList<>();
                                dataList.add(Arrays.toString(bytes));
                                responseData.setDataList(dataList);
                                // The response is built with a null request, so subscribers to
                                // live readings get no request object with them.
                                BaseResponse baseResponse = new LiveTemperatureRes(CommandType.LIVE_TEMPERATURE, null);
                                ResponseType responseType = ResponseType.GET_LIVE_TEMPERATURE;
                                responseData.setResponseType(responseType);
                                baseResponse.setResponseData(responseData);
                                BleEventBusManager.getInstance().getEventBus().post(new ResponseEvent(responseType, baseResponse, ResponseStatus.RESPONSE_STATUS_SUCCESS));
                            }
                            break;
                        case -128: // Set walk target
                            // The walk target reply is delivered only to a pending
                            // SetWalkTargetReq; ProcessNextItemEvent follows in both outcomes.
                            if (currentCmd != null && currentCmd.getBaseRequest() instanceof SetWalkTargetReq) {
                                ArrayList<String> datalist = new ArrayList<>();
                                datalist.add(Arrays.toString(bytes));
                                BaseResponse response = new SetWalkTargetRes(CommandType.SET_WALK_TARGET, currentCmd.getBaseRequest());
                                ResponseData responseData = new ResponseData();
                                responseData.setDataList(datalist);
                                response.setResponseData(responseData);
                                currentCmd.setCompleted(true);
                                currentCmd.getResponseListener().onResponse(response);
                            }
                            BleEventBusManager.getInstance().getEventBus().post(new ProcessNextItemEvent());
                            break;
                        case -127:
                        case -126:
                        case -122:
                            // Replies -127, -126 and -122 in this family complete any pending
                            // command without building a response, then post ProcessNextItemEvent.
                            if (currentCmd != null) {
                                currentCmd.setCompleted(true);
                            }
                            BleEventBusManager.getInstance().getEventBus().post(new ProcessNextItemEvent());
                            break;
                        case -125: // Time interval for automatic heart rate
                            if (currentCmd != null && currentCmd.getBaseRequest() instanceof TimeIntervalForAutomaticHeartRateReq) {
                                currentCmd.setCompleted(true);
                                ArrayList<String> datalist = new ArrayList<>();
                                datalist.add(Arrays.toString(bytes));
                                BaseResponse response = new TimeIntervalForAutomaticHeartRateRes(CommandType.TIME_INTERVAL_FOR_AUTOMATIC_HEART_RATE, currentCmd.getBaseRequest());
                                ResponseData responseData = new ResponseData();
                                responseData.setDataList(datalist);
                                response.setResponseData(responseData);
                                currentCmd.setCompleted(true);
                                currentCmd.getResponseListener().onResponse(response);
                            }
                            BleEventBusManager.getInstance().getEventBus().post(new ProcessNextItemEvent());
                            break;
                        case -124:
                        case -123: // Heart rate measurement
                            // Both -124 and -123 are answered with a HeartRateMeasurementRes when
                            // a HeartRateMeasurementReq is pending. Otherwise only a log line is
                            // written. ProcessNextItemEvent is posted in both cases.
                            if (currentCmd != null && currentCmd.getBaseRequest() instanceof HeartRateMeasurementReq) {
                                ArrayList<String> datalist = new ArrayList<>();
                                datalist.add(Arrays.toString(bytes));
                                BaseResponse response = new HeartRateMeasurementRes(CommandType.HEART_RATE_CONTROL, currentCmd.getBaseRequest());
                                ResponseData responseData = new ResponseData();
                                responseData.setDataList(datalist);
                                response.setResponseData(responseData);
                                currentCmd.setCompleted(true);
                                currentCmd.getResponseListener().onResponse(response);
                                LogsHelper.d(TAG, "CURRENT COMMAND IS Not NULL");
                            } else {
                                LogsHelper.d(TAG, "CURRENT COMMAND IS NULL");
                            }
                            BleEventBusManager.getInstance().getEventBus().post(new ProcessNextItemEvent());
                            break;
                        case -111: // VO2 max
                            // VO2 max and heart rate zone replies pass the raw packet to a pending
                            // request of the matching class.
                            if (currentCmd != null && currentCmd.getBaseRequest() instanceof Vo2MaxReq) {
                                ArrayList<String> datalist = new ArrayList<>();
                                datalist.add(Arrays.toString(bytes));
                                BaseResponse response = new Vo2MaxRes(CommandType.VO2MAX, currentCmd.getBaseRequest());
                                ResponseData responseData = new ResponseData();
                                responseData.setDataList(datalist);
                                response.setResponseData(responseData);
                                currentCmd.setCompleted(true);
                                currentCmd.getResponseListener().onResponse(response);
                            }
                            BleEventBusManager.getInstance().getEventBus().post(new ProcessNextItemEvent());
                            break;
                        case -110: // Heart rate zone
                            if (currentCmd != null && currentCmd.getBaseRequest() instanceof HeartRateZoneReq) {
                                ArrayList<String> datalist = new ArrayList<>();
                                datalist.add(Arrays.toString(bytes));
                                BaseResponse response = new HeartRateZoneRes(CommandType.HEART_RATE_ZONE, currentCmd.getBaseRequest());
                                ResponseData responseData = new ResponseData();
                                responseData.setDataList(datalist);
                                response.setResponseData(responseData);
                                currentCmd.setCompleted(true);
                                currentCmd.getResponseListener().onResponse(response);
                            }
                            BleEventBusManager.getInstance().getEventBus().post(new ProcessNextItemEvent());
                            break;
                        case -109: // Live steps control
                            if (currentCmd != null && currentCmd.getBaseRequest() instanceof LiveStepsControlReq) {
                                ArrayList<String> datalist = new ArrayList<>();
                                datalist.add(Arrays.toString(bytes));
                                BaseResponse response;
                                if (currentCmd != null) {
                                    response = new LiveStepsControlRes(CommandType.LIVE_STEPS_CONTROL, currentCmd.getBaseRequest());
                                } else {
                                    response = new LiveStepsControlRes(CommandType.LIVE_STEPS_CONTROL, null);
                                }
                                ResponseData responseData = new ResponseData();
                                responseData.setDataList(datalist);
                                response.setResponseData(responseData);
                                currentCmd.setCompleted(true);
                                currentCmd.getResponseListener().onResponse(response);
                            }
                            BleEventBusManager.getInstance().getEventBus().post(new ProcessNextItemEvent());
                            break;
                        case 0x00: // Today's steps
                            // Today's steps are delivered only for a pending TodaysStepsDataReq.
                            // Otherwise the pending command, or "null", is just logged.
                            // ProcessNextItemEvent is posted in all three outcomes.
                            if (currentCmd != null && currentCmd.getBaseRequest() instanceof TodaysStepsDataReq) {
                                String strResponse = Arrays.toString(bytes);
                                LogsHelper.d(TAG + "Fitness Resp is +++ ", strResponse);
                                ArrayList<String> datalist = new ArrayList<>();
                                datalist.add(strResponse);
                                ResponseData responseData = new ResponseData();
                                responseData.setDataList(datalist);
                                BaseResponse response = new TodaysStepsDataRes(CommandType.GET_TODAYS_WALK_DATA, currentCmd.getBaseRequest());
                                response.setResponseData(responseData);
                                currentCmd.setCompleted(true);
                                currentCmd.getResponseListener().onResponse(response);
                            } else if (currentCmd != null) {
                                LogsHelper.d("Current command is ", currentCmd.toString());
                            } else {
                                LogsHelper.d("Current command is ", "null");
                            }
                            BleEventBusManager.getInstance().getEventBus().post(new ProcessNextItemEvent());
                            break;
                        case 0x01: // Steps target
                            {
                                String strResponse = Arrays.toString(bytes);
                                LogsHelper.d(TAG + "walk target Resp +++ ", strResponse);
                                // The target is an unsigned little-endian value in bytes 3–4.
                                // Bytes 16 and 39 give 16 | 39 << 8 = 16 + 9984 = 10000 steps. It
                                // is posted as READ_STEPS_TARGET; the pending command is
                                // completed, but no response object reaches its listener.
                                int stepsTarget = ((bytes[3] & 0xFF) | (bytes[4] & 0xFF) << 8);
                                BleEventBusManager.getInstance().getEventBus().post(new ResponseEvent(ResponseType.READ_STEPS_TARGET, stepsTarget, ResponseStatus.RESPONSE_STATUS_SUCCESS));
                                if (currentCmd != null) {
                                    currentCmd.setCompleted(true);
                                }
                                BleEventBusManager.getInstance().getEventBus().post(new ProcessNextItemEvent());
                            }
                            break;
                        case 0x02:
                            // A single-packet HR/BP reply is buffered alone and finished at once
                            // by parseHrBpHistoryData, just as the single sleep reply is.
                            appendPacket(bytes);
                            parseHrBpHistoryData(context, currentCmd, bytes);
                            break;
                        case 0x03:
                            // A single-packet manual BP reply answers READ_MANUAL_BP with null
                            // response data. Readings arrive through the multi-packet path under
                            // byte 0 = 127. When the command name differs, nothing is completed
                            // and no ProcessNextItemEvent is posted.
                            if (currentCmd.getCmdName() == CommandNames.READ_MANUAL_BP) {
                                BaseResponse response = new ReadManualBpRes(CommandType.READ_MANUAL_BP, currentCmd.getBaseRequest());
                                response.setResponseData(null);
                                currentCmd.setCompleted(true);
                                currentCmd.getResponseListener().onResponse(response);
                                // Posting through handler defers ProcessNextItemEvent until the
                                // handler's looper runs it, after this method and the listener's
                                // onResponse have returned.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        BleEventBusManager.getInstance().getEventBus().post(new ProcessNextItemEvent());
                                    }
                                });
                            }
                            break;
                        case 0x04: // Bike target
                            {
                                String strResponse = Arrays.toString(bytes);
                                LogsHelper.d(TAG + "walk target Resp +++ ", strResponse);
                                // Same unsigned little-endian decoding of bytes 3–4 as the steps
                                // target, posted as READ_BIKE_TARGET.
                                int bikeTarget = ((bytes[3] & 0xFF) | (bytes[4] & 0xFF) << 8);
                                BleEventBusManager.getInstance().getEventBus().post(new ResponseEvent(ResponseType.READ_BIKE_TARGET, bikeTarget, ResponseStatus.RESPONSE_STATUS_SUCCESS));
                                if (currentCmd != null) {
                                    currentCmd.setCompleted(true);
                                }
                                BleEventBusManager.getInstance().getEventBus().post(new ProcessNextItemEvent());
                            }
                            break;
                        case 0x05:
                            // Single-packet five-minute temperature and five-minute walk replies
                            // are buffered alone and completed immediately by their collectors.
                            appendPacket(bytes);
                            parseFiveMinTemperatureData(context, currentCmd, bytes);
                            break;
                        case 0x06:
                            appendPacket(bytes);
                            parseFiveMinWalkData(context, currentCmd, bytes);
                            break;
                        default:
                            break;
                    }
                } else if (bytes[0] == 127) { // Multi-packet history data
                    // Every 127 packet is buffered first. The pending command's name then picks
                    // the collector that decides whether the sequence is complete. With no pending
                    // command, packets still pile up in packetBuffer and nothing is delivered.
                    appendPacket(bytes);
                    if (currentCmd != null) {
                        switch (currentCmd.getCmdName()) {
                            case GET_5MIN_WALK_DATA:
                                parseFiveMinWalkData(context, currentCmd, bytes);
                                break;
                            case GET_5MIN_TEMPERATURE_DATA:
                                parseFiveMinTemperatureData(context, currentCmd, bytes);
                                break;
                            case READ_MANUAL_BP: {
                                ResponseData responseData = new ResponseData();
                                // The count comes from the first buffered packet, not the one that
                                // just arrived, so the check works no matter which packet of the
                                // sequence triggered this call.
                                if (packetBuffer != null && packetBuffer.size() > 0) {
                                    strValue = packetBuffer.get(0);
                                    // Arrays.toString gives text such as "[127, 0, 0, 0, 3, 0,
                                    // ...]". Dropping the brackets and splitting on commas yields
                                    // tokens like " 3" with a leading space, which is why trim()
                                    // precedes Byte.parseByte.
                                    strValue = strValue.substring(1, strValue.length() - 1);
                                    String[] numbers = strValue.split(",");
                                    // Bytes 4 and 5 form an unsigned little-endian count. & 0xFF
                                    // undoes the signed parse, so tokens "-56" and "1" give 200 |
                                    // 1 << 8 = 456 packets, and "3" and "0" give 3.
                                    packetSize = ((Byte.parseByte(numbers[5].trim())) & 0xFF) << 8 | ((Byte.parseByte(numbers[4].trim())) & 0xFF);
                                    LogsHelper.d(TAG, "value of  packet size and size is ++" + packetSize + " databytes" + packetBuffer.size());
                                    // With a count of 3, the packets with indexes 0, 1 and 2 grow
                                    // the buffer to 1, 2 and 3 entries. Only the third call
                                    // matches, delivers the data and clears the buffer; until then
                                    // the command stays pending.
                                    if (packetBuffer.size() == packetSize) {
                                        // A copy is handed over because packetBuffer is cleared
                                        // next and reused for the following sequence. Passing the
                                        // field itself would leave the listener with an empty
                                        // list.
                                        responseData.setDataList(new ArrayList<>(packetBuffer));
                                        if (packetBuffer != null && packetBuffer.size() > 0) {
                                            packetBuffer.clear();
                                        }
                                        responseData.setResponseType(ResponseType.READ_MANUAL_BP);
                                        // The request's day, start hour and end hour are echoed
                                        // into the response, and the MAC address is re-read. With
                                        // no payload these keep ResponseData's defaults, and
                                        // macAddress keeps the value from an earlier call.
                                        if (currentCmd != null && currentCmd.getRequestPayload() != null) {
                                            int day = 0;
                                            RequestPayload requestPayload = currentCmd.getRequestPayload();
                                            if (requestPayload != null) {
                                                day = requestPayload != null ? requestPayload.getDay() : 0;
                                                int startTime = requestPayload.getStartHour();
                                                int endTime = requestPayload.getEndHour();
                                                responseData.setDay(day);
                                                responseData.setStartTime(startTime);
                                                responseData.setEndTime(endTime);
                                            }
                                            macAddress = BlePreferenceManager.getPreference(context, CommonPreference.BLE_DEVICE_ADDRESS, "");
                                        }
                                        responseData.setMacAddress(macAddress);
                                        BaseResponse baseResponse = new ReadManualBpRes(CommandType.READ_MANUAL_BP, currentCmd.getBaseRequest());
                                        baseResponse.setResponseData(responseData);
                                        currentCmd.setCompleted(true);
                                        currentCmd.getResponseListener().onResponse(baseResponse);
                                        // Manual BP data has no empty-MAC check, so it is
                                        // delivered even when no address is stored.
                                        // ProcessNextItemEvent is then deferred through handler.
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                BleEventBusManager.getInstance().getEventBus().post(new ProcessNextItemEvent());
                                            }
                                        });
                                    }
                                }
                                break;
                            }
                            case GET_HISTORY_DATA_FOR_AUTOMATIC_HR_BP_INTERVAL:
                                parseHrBpHistoryData(context, currentCmd, bytes);
                                break;
                            case GET_HISTORY_DATA_FOR_AUTOMATIC_RR_INTERVAL: {
                                ResponseData responseData = new ResponseData();
                                if (packetBuffer != null && packetBuffer.size() > 0) {
                                    strValue = packetBuffer.get(0);
                                    strValue = strValue.substring(1, strValue.length() - 1);
                                    String[] numbers = strValue.split(",");
                                    packetSize = ((Byte.parseByte(numbers[5].trim())) & 0xFF) << 8 | ((Byte.parseByte(numbers[4].trim())) & 0xFF);
                                    if (packetBuffer.size() == packetSize) {
                                        responseData.setDataList(new ArrayList<>(packetBuffer));
                                        if (packetBuffer != null && packetBuffer.size() > 0) {
                                            packetBuffer.clear();
                                        }
                                        responseData.setResponseType(ResponseType.FIVE_MIN_RR_DATA);
                                        if (currentCmd != null && currentCmd.getRequestPayload() != null) {
                                            int day = 0;
                                            RequestPayload requestPayload = currentCmd.getRequestPayload();
                                            if (requestPayload != null) {
                                                day = requestPayload != null ? requestPayload.getDay() : 0;
                                                int startTime = requestPayload.getStartHour();
                                                int endTime = requestPayload.getEndHour();
                                                responseData.setDay(day);
                                                responseData.setStartTime(startTime);
                                                responseData.setEndTime(endTime);
                                            }
                                            macAddress = BlePreferenceManager.getPreference(context, CommonPreference.BLE_DEVICE_ADDRESS, "");
                                        }
                                        responseData.setMacAddress(macAddress);
                                        // RR interval history uses the same count check. An empty
                                        // stored MAC address ends processing here: the buffer is
                                        // already cleared, yet the command stays pending and no
                                        // ProcessNextItemEvent is posted.
                                        if (BleUtils.isEmpty(macAddress)) {
                                            return;
                                        }
                                        BaseResponse baseResponse = new RrDataRes(CommandType.RR, currentCmd.getBaseRequest());
                                        baseResponse.setResponseData(responseData);
                                        currentCmd.setCompleted(true);
                                        currentCmd.getResponseListener().onResponse(baseResponse);
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                BleEventBusManager.getInstance().getEventBus().post(new ProcessNextItemEvent());
                                            }
                                        });
                                    }
                                }
                                break;
                            }
                            case GET_5MIN_RUNNING_DATA: {
                                ResponseData responseData = new ResponseData();
                                if (packetBuffer != null && packetBuffer.size() > 0) {
                                    strValue = packetBuffer.get(0);
                                    strValue = strValue.substring(1, strValue.length() - 1);
                                    String[] numbers = strValue.split(",");
                                    packetSize = ((Byte.parseByte(numbers[5].trim())) & 0xFF) << 8 | ((Byte.parseByte(numbers[4].trim())) & 0xFF);
                                    if (packetBuffer.size() == packetSize) {
                                        responseData.setDataList(new ArrayList<>(packetBuffer));
                                        if (packetBuffer != null && packetBuffer.size() > 0) {
                                            packetBuffer.clear();
                                        }
                                        responseData.setResponseType(ResponseType.FIVE_MIN_RUN_DATA);
                                        if (currentCmd != null && currentCmd.getRequestPayload() != null) {
                                            int day = 0;
                                            RequestPayload requestPayload = currentCmd.getRequestPayload();
                                            if (requestPayload != null) {
                                                day = requestPayload != null ? requestPayload.getDay() : 0;
                                                int startTime = requestPayload.getStartHour();
                                                int endTime = requestPayload.getEndHour();
                                                responseData.setDay(day);
                                                responseData.setStartTime(startTime);
                                                responseData.setEndTime(endTime);
                                            }
                                            macAddress = BlePreferenceManager.getPreference(context, CommonPreference.BLE_DEVICE_ADDRESS, "");
                                        }
                                        if (BleUtils.isEmpty(macAddress)) {
                                            return;
                                        }
                                        responseData.setMacAddress(macAddress);
                                        // Weight and height come from the preferences written by
                                        // the save-fitness-profile reply, defaulting to 55 and 165
                                        // when none were saved. They travel with the running data
                                        // for the listener.
                                        int userWeight = BlePreferenceManager.getPreference(context, CommonPreference.USER_WEIGHT, 55);
                                        int userHeight = BlePreferenceManager.getPreference(context, CommonPreference.USER_HEIGHT, 165);
                                        responseData.setHeight(userHeight);
                                        responseData.setWeight(userWeight);
                                        BaseResponse baseResponse = new RunningDataRes(CommandType.RUN, currentCmd.getBaseRequest());
                                        baseResponse.setResponseData(responseData);
                                        currentCmd.setCompleted(true);
                                        currentCmd.getResponseListener().onResponse(baseResponse);
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                BleEventBusManager.getInstance().getEventBus().post(new ProcessNextItemEvent());
                                            }
                                        });
                                    }
                                }
                                break;
                            }
                            case GET_HOURLY_WALK_DATA: {
                                ResponseData responseData = new ResponseData();
                                if (packetBuffer != null && packetBuffer.size() > 0) {
                                    strValue = packetBuffer.get(0);
                                    strValue = strValue.substring(1, strValue.length() - 1);
                                    String[] numbers = strValue.split(",");
                                    packetSize = ((Byte.parseByte(numbers[5].trim())) & 0xFF) << 8 | ((Byte.parseByte(numbers[4].trim())) & 0xFF);
                                    LogsHelper.d(TAG, "value of  packet size and size is ++" + packetSize + " databytes" + packetBuffer.size());
                                    if (packetBuffer.size() == packetSize) {
                                        if (packetBuffer != null && packetBuffer.size() > 0) {
                                            responseData.setDataList(new ArrayList<>(packetBuffer));
                                            if (packetBuffer != null && packetBuffer.size() > 0) {
                                                packetBuffer.clear();
                                            }
                                            responseData.setResponseType(ResponseType.HOURLY_WALK_DATA);
                                            if (currentCmd != null && currentCmd.getRequestPayload() != null) {
                                                int day = 0;
                                                RequestPayload requestPayload = currentCmd.getRequestPayload();
                                                if (requestPayload != null) {
                                                    day = requestPayload != null ? requestPayload.getDay() : 0;
                                                    int startTime = requestPayload.getStartHour();
                                                    int endTime = requestPayload.getEndHour();
                                                    responseData.setDay(day);
                                                    responseData.setStartTime(startTime);
                                                    responseData.setEndTime(endTime);
                                                }
                                            }
                                            // Hourly walk data re-reads the MAC address whether or
                                            // not a payload exists. An empty address returns
                                            // before the response and before the deferred
                                            // ProcessNextItemEvent.
                                            macAddress = BlePreferenceManager.getPreference(context, CommonPreference.BLE_DEVICE_ADDRESS, "");
                                            if (BleUtils.isEmpty(macAddress)) {
                                                return;
                                            }
                                            responseData.setMacAddress(macAddress);

                                            int userWeight = BlePreferenceManager.getPreference(context, CommonPreference.USER_WEIGHT, 55);
                                            int userHeight = BlePreferenceManager.getPreference(context, CommonPreference.USER_HEIGHT, 165);
                                            responseData.setHeight(userHeight);
                                            responseData.setWeight(userWeight);
                                            BaseResponse baseResponse = new WalkDataRes(CommandType.WALK, currentCmd.getBaseRequest());
                                            baseResponse.setResponseData(responseData);
                                            currentCmd.setCompleted(true);
                                            currentCmd.getResponseListener().onResponse(baseResponse);
                                        }
                                        // This is scheduled once the count matches, after the walk
                                        // response has been delivered.
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                BleEventBusManager.getInstance().getEventBus().post(new ProcessNextItemEvent());
                                            }
                                        });
                                    }
                                }
                                break;
                            }
                            case GET_10MIN_SLEEP_DATA: {
                                // Ten-minute sleep data follows the hourly-walk flow, including
                                // the unconditional MAC read and the early return, but carries no
                                // weight or height.
                                ResponseData responseData = new ResponseData();
                                if (packetBuffer != null && packetBuffer.size() > 0) {
                                    strValue = packetBuffer.get(0);
                                    strValue = strValue.substring(1, strValue.length() - 1);
                                    String[] numbers = strValue.split(",");
                                    packetSize = ((Byte.parseByte(numbers[5].trim())) & 0xFF) << 8 | ((Byte.parseByte(numbers[4].trim())) & 0xFF);
                                    LogsHelper.d(TAG, "value of  packet size and size is ++" + packetSize + " databytes" + packetBuffer.size());
                                    if (packetBuffer.size() == packetSize) {
                                        if (packetBuffer != null && packetBuffer.size() > 0) {
                                            responseData.setDataList(new ArrayList<>(packetBuffer));
                                            if (packetBuffer != null && packetBuffer.size() > 0) {
                                                packetBuffer.clear();
                                            }
                                            responseData.setResponseType(ResponseType.TEN_MIN_SLEEP_DATA);
                                            if (currentCmd != null && currentCmd.getRequestPayload() != null) {
                                                int day = 0;
                                                RequestPayload requestPayload = currentCmd.getRequestPayload();
                                                if (requestPayload != null) {
                                                    day = requestPayload != null ? requestPayload.getDay() : 0;
                                                    int startTime = requestPayload.getStartHour();
                                                    int endTime = requestPayload.getEndHour();
                                                    responseData.setDay(day);
                                                    responseData.setStartTime(startTime);
                                                    responseData.setEndTime(endTime);
                                                }
                                            }
                                            macAddress = BlePreferenceManager.getPreference(context, CommonPreference.BLE_DEVICE_ADDRESS, "");
                                            responseData.setMacAddress(macAddress);
                                            if (BleUtils.isEmpty(macAddress)) {
                                                return;
                                            }
                                            BaseResponse baseResponse = new SleepDataRes(CommandType.SLEEP, currentCmd.getBaseRequest());
                                            baseResponse.setResponseData(responseData);
                                            currentCmd.setCompleted(true);
                                            currentCmd.getResponseListener().onResponse(baseResponse);
                                        }
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                BleEventBusManager.getInstance().getEventBus().post(new ProcessNextItemEvent());
                                            }
                                        });
                                    }
                                }
                                break;
                            }
                            case GET_1MIN_SLEEP_DATA:
                                parseOneMinSleepData(context, currentCmd, bytes);
                                break;
                            case GET_1MIN_UV_DATA: {
                                ResponseData responseData = new ResponseData();
                                if (packetBuffer != null && packetBuffer.size() > 0) {
                                    strValue = packetBuffer.get(0);
                                    strValue = strValue.substring(1, strValue.length() - 1);
                                    String[] numbers = strValue.split(",");
                                    packetSize = ((Byte.parseByte(numbers[5].trim())) & 0xFF) << 8 | ((Byte.parseByte(numbers[4].trim())) & 0xFF);
                                    if (packetBuffer.size() == packetSize) {
                                        if (packetBuffer != null && packetBuffer.size() > 0) {
                                            responseData.setDataList(new ArrayList<>(packetBuffer));
                                            if (packetBuffer != null && packetBuffer.size() > 0) {
                                                packetBuffer.clear();
                                            }
                                            responseData.setResponseType(ResponseType.ONE_MIN_UV_DATA);
                                            if (currentCmd != null && currentCmd.getRequestPayload() != null) {
                                                int day = 0;
                                                RequestPayload requestPayload = currentCmd.getRequestPayload();
                                                if (requestPayload != null) {
                                                    day = requestPayload != null ? requestPayload.getDay() : 0;
                                                    int startTime = requestPayload.getStartHour();
                                                    int endTime = requestPayload.getEndHour();
                                                    responseData.setDay(day);
                                                    responseData.setStartTime(startTime);
                                                    responseData.setEndTime(endTime);
                                                }
                                            }
                                            macAddress = BlePreferenceManager.getPreference(context, CommonPreference.BLE_DEVICE_ADDRESS, "");
                                            responseData.setMacAddress(macAddress);
                                            if (BleUtils.isEmpty(macAddress)) {
                                                return;
                                            }
                                            // UV data is wrapped in a plain BaseResponse of
                                            // CommandType.UV rather than a dedicated response
                                            // subclass.
                                            BaseResponse baseResponse = new BaseResponse(CommandType.UV, currentCmd.getBaseRequest());
                                            baseResponse.setResponseData(responseData);
                                            currentCmd.setCompleted(true);
                                            currentCmd.getResponseListener().onResponse(baseResponse);
                                        }
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                BleEventBusManager.getInstance().getEventBus().post(new ProcessNextItemEvent());
                                            }
                                        });
                                    }
                                }
                                break;
                            }
                            case GET_NEARBY_DEVICE_LIST:
                            case GET_NEARBY_DEVICE_LIST_MAC:
                                // Both nearby-device commands share one collector. It chooses the
                                // response class from the request's command name.
                                parseNearbyDeviceList(context, currentCmd);
                                break;
                            default:
                                break;
                        }
                    }
                } else if (bytes[0] == -126) {
                    // Family -126 (0x82) covers notification and alert replies. Most cases copy
                    // the packet into a data list before checking the request class, then post
                    // ProcessNextItemEvent whether or not a response was delivered.
                    switch (bytes[1]) {
                        case -116: // Stop message notification
                            {
                                ArrayList<String> datalist = new ArrayList<>();
                                datalist.add(Arrays.toString(bytes));
                                if (currentCmd != null && currentCmd.getBaseRequest() instanceof StopMessageNotificationReq) {
                                    BaseResponse response = new StopMessageNotificationRes(CommandType.STOP_MESSAGE_NOTIFICATION, currentCmd.getBaseRequest());
                                    ResponseData responseData = new ResponseData();
                                    responseData.setDataList(datalist);
                                    response.setResponseData(responseData);
                                    currentCmd.setCompleted(true);
                                    currentCmd.getResponseListener().onResponse(response);
                                }
                                BleEventBusManager.getInstance().getEventBus().post(new ProcessNextItemEvent());
                            }
                            break;
                        case 0x00:
                            switch (bytes[4]) {
                            }
                            switch (bytes[5]) {
                            }
                            switch (bytes[6]) {
                            }
                            switch (bytes[7]) {
                            }
                            switch (bytes[8]) {
                            }
                            switch (bytes[9]) {
                            }
                            break;
                        case 0x03:
                            switch (bytes[5]) {
                            }
                            break;
                        case -128: // Sedentary reminder
                            {
                                ArrayList<String> datalist = new ArrayList<>();
                                datalist.add(Arrays.toString(bytes));
                                if (currentCmd != null && currentCmd.getBaseRequest() instanceof SedentaryReminderReq) {
                                    BaseResponse response = new SetSedentaryReminderRes(CommandType.SET_SEDENTARY_REMINDER, currentCmd.getBaseRequest());
                                    ResponseData responseData = new ResponseData();
                                    responseData.setDataList(datalist);
                                    response.setResponseData(responseData);
                                    currentCmd.setCompleted(true);
                                    currentCmd.getResponseListener().onResponse(response);
                                    LogsHelper.d(TAG, "CURRENT COMMAND IS Not NULL " + currentCmd);
                                } else {
                                    LogsHelper.d(TAG, "CURRENT COMMAND IS NULL");
                                }
                                BleEventBusManager.getInstance().getEventBus().post(new ProcessNextItemEvent());
                            }
                            break;
                        case -127: // Music status
                            {
                                ArrayList<String> datalist = new ArrayList<>();
                                datalist.add(Arrays.toString(bytes));
                                if (currentCmd != null && currentCmd.getBaseRequest() instanceof MusicStatusNotificationReq) {
                                    BaseResponse response = new MusicStatusNotificationRes(CommandType.SET_MUSIC_STATUS, currentCmd.getBaseRequest());
                                    ResponseData responseData = new ResponseData();
                                    responseData.setDataList(datalist);
                                    response.setResponseData(responseData);
                                    currentCmd.setCompleted(true);
                                    currentCmd.getResponseListener().onResponse(response);
                                }
                                BleEventBusManager.getInstance().getEventBus().post(new ProcessNextItemEvent());
                            }
                            break;
                        case -126: //  Message Alert Switches
                            {
                                ArrayList<String> datalist = new ArrayList<>();
                                datalist.add(Arrays.toString(bytes));
                                if (currentCmd != null && currentCmd.getBaseRequest() instanceof MessageAlertSwitchesReq) {
                                    BaseResponse response = new MessageAlertSwitchesRes(CommandType.SET_MESSGAE_ALERT, currentCmd.getBaseRequest());
                                    ResponseData responseData = new ResponseData();
                                    responseData.setDataList(datalist);
                                    response.setResponseData(responseData);
                                    currentCmd.setCompleted(true);
                                    currentCmd.getResponseListener().onResponse(response);
                                }
                                BleEventBusManager.getInstance().getEventBus().post(new ProcessNextItemEvent());
                            }
                            break;
                        case -125: //  Send Message Content
                            {
                                ArrayList<String> datalist = new ArrayList<>();
                                datalist.add(Arrays.toString(bytes));
                                if (currentCmd != null && currentCmd.getBaseRequest() instanceof MessageContentReq) {
                                    BaseResponse response = new MessageContentRes(CommandType.SEND_MESSAGE_CONTENT, currentCmd.getBaseRequest());
                                    ResponseData responseData = new ResponseData();
                                    responseData.setDataList(datalist);
                                    response.setResponseData(responseData);
                                    currentCmd.setCompleted(true);
                                    currentCmd.getResponseListener().onResponse(response);
                                }
                                BleEventBusManager.getInstance().getEventBus().post(new ProcessNextItemEvent());
                            }
                            break;
                        case -124: // SMS alert
                            // The SMS alert succeeds only when a fifth byte exists and equals 1. A
                            // packet of four bytes or fewer counts as failure instead of throwing.
                            // The outcome is only posted as a ResponseEvent, and currentCmd is
                            // left as it is.
                            if (bytes.length > 4 && bytes[4] == 0x1) {
                                BleEventBusManager.getInstance().getEventBus().post(new ResponseEvent(ResponseType.SET_SMS_ALERT, ResponseStatus.RESPONSE_STATUS_SUCCESS));
                            } else {
                                BleEventBusManager.getInstance().getEventBus().post(new ResponseEvent(ResponseType.SET_SMS_ALERT, ResponseStatus.RESPONSE_STATUS_FAILURE));
                            }
                            break;
                        case -123: // Set Alarm
                            {
                                ArrayList<String> datalist = new ArrayList<>();
                                datalist.add(Arrays.toString(bytes));
                                // This SET_ALARM reply reaches a pending SetAlarmReq as a
                                // SetAlarmRes. The -125 family below reports an alarm outcome only
                                // as a ResponseEvent.
                                if (currentCmd != null && currentCmd.getBaseRequest() instanceof SetAlarmReq) {
                                    BaseResponse response = new SetAlarmRes(CommandType.SET_ALARM, currentCmd.getBaseRequest());
                                    ResponseData responseData = new ResponseData();
                                    responseData.setDataList(datalist);
                                    response.setResponseData(responseData);
                                    currentCmd.setCompleted(true);
                                    currentCmd.getResponseListener().onResponse(response);
                                }
                                BleEventBusManager.getInstance().getEventBus().post(new ProcessNextItemEvent());
                            }
                            break;
                        default:
                            break;
                    }
                } else if (bytes[0] == -125) {
                    // Family -125 (0x83): reply -128 reports the alarm outcome (success when byte
                    // 4 is 1, failure otherwise or for packets under five bytes), then completes
                    // the pending command and posts ProcessNextItemEvent. Reply -126 posts only
                    // the message-alert outcome.
                    if (bytes[1] == -128) {
                        if (bytes.length >= 5 && bytes[4] == 0x1) {
                            BleEventBusManager.getInstance().getEventBus().post(new ResponseEvent(ResponseType.SET_ALARM, ResponseStatus.RESPONSE_STATUS_SUCCESS));
                        } else {
                            BleEventBusManager.getInstance().getEventBus().post(new ResponseEvent(ResponseType.SET_ALARM, ResponseStatus.RESPONSE_STATUS_FAILURE));
                        }
                        if (currentCmd != null) {
                            currentCmd.setCompleted(true);
                        }
                        BleEventBusManager.getInstance().getEventBus().post(new ProcessNextItemEvent());
                    } else if (bytes[1] == -126) {
                        if (bytes.length >= 5 && bytes[4] == 0x1) {
                            BleEventBusManager.getInstance().getEventBus().post(new ResponseEvent(ResponseType.SET_MESSGAE_ALERT, ResponseStatus.RESPONSE_STATUS_SUCCESS));
                        } else {
                            BleEventBusManager.getInstance().getEventBus().post(new ResponseEvent(ResponseType.SET_MESSGAE_ALERT, ResponseStatus.RESPONSE_STATUS_FAILURE));
                        }
                    }
                } else if (bytes[0] == -122) { // Social distance scan settings
                    // Family -122 (0x86) is told apart by bytes 1–3. The values 3, 20, 0 with at
                    // least 20 bytes mark the settings read; -125, 5, 0 mark the settings write. A
                    // packet matching neither is ignored and posts no queue event.
                    if (bytes.length >= 20 && bytes[1] == 3 && bytes[2] == 20 && bytes[3] == 0) {
                        if (currentCmd != null && currentCmd.getBaseRequest() instanceof GetSocialDistanceScanSettingsReq) {
                            ArrayList<String> datalist = new ArrayList<>();
                            datalist.add(Arrays.toString(bytes));
                            BaseResponse response = new GetSocialDistanceScanSettingsRes(CommandType.GET_SOCIAL_DISTANCE_SETTINGS, currentCmd.getBaseRequest());
                            ResponseData responseData = new ResponseData();
                            responseData.setDataList(datalist);
                            response.setResponseData(responseData);
                            currentCmd.setCompleted(true);
                            currentCmd.getResponseListener().onResponse(response);
                        }
                        BleEventBusManager.getInstance().getEventBus().post(new ProcessNextItemEvent());
                    } else if (bytes.length >= 4 && bytes[1] == -125 && bytes[2] == 5 && bytes[3] == 0) {
                        if (currentCmd != null && currentCmd.getBaseRequest() instanceof SetSocialDistanceScanSettingsReq) {
                            ArrayList<String> datalist = new ArrayList<>();
                            datalist.add(Arrays.toString(bytes));
                            BaseResponse response = new SetSocialDistanceScanSettingsRes(CommandType.SET_SOCIAL_DISTANCE_SETTINGS, currentCmd.getBaseRequest());
                            ResponseData responseData = new ResponseData();
                            responseData.setDataList(datalist);
                            response.setResponseData(responseData);
                            currentCmd.setCompleted(true);
                            currentCmd.getResponseListener().onResponse(response);
                        }
                        BleEventBusManager.getInstance().getEventBus().post(new ProcessNextItemEvent());
                    }
                } else if (bytes[0] == 0x1) {
                    // Family 0x01 carries actions started on the device. Sub-type 5 needs six
                    // bytes, and byte 4 selects find-my-phone, open-camera or camera-click.
                    // Pending commands are not touched by this family.
                    if (bytes[1] == 0x5) {
                        if (bytes.length >= 6) {
                            if (bytes[4] == 0x1) { // Find my phone
                                // A byte 5 of 1 maps to FindMyPhoneState.ON; any other value maps
                                // to OFF.
                                FindMyPhoneRes findMyPhoneRes = bytes[5] == 0x1 ? new FindMyPhoneRes(FindMyPhoneState.ON) : new FindMyPhoneRes(FindMyPhoneState.OFF);
                                ResponseEvent responseEvent = new ResponseEvent(ResponseType.FIND_MY_PHONE, findMyPhoneRes, ResponseStatus.RESPONSE_STATUS_SUCCESS);
                                BleEventBusManager.getInstance().getEventBus().post(responseEvent);
                            } else if (bytes[4] == 0x2) {
                                BleEventBusManager.getInstance().getEventBus().post(new ResponseEvent(ResponseType.OPEN_CAMERA, ResponseStatus.RESPONSE_STATUS_SUCCESS));
                            } else if (bytes[4] == 0x3) {
                                BleEventBusManager.getInstance().getEventBus().post(new ResponseEvent(ResponseType.CAMERA_CLICK, ResponseStatus.RESPONSE_STATUS_SUCCESS));
                            }
                        }
                    } else if (bytes[1] == 0x0) {
                        // In sub-type 0, a byte 4 of 1 posts PLAY_MUSIC and 2 posts PAUSE_MUSIC;
                        // other values are ignored.
                        if (bytes[4] == 0x1) {
                            BleEventBusManager.getInstance().getEventBus().post(new ResponseEvent(ResponseType.PLAY_MUSIC, ResponseStatus.RESPONSE_STATUS_SUCCESS));
                        } else if (bytes[4] == 0x2) {
                            BleEventBusManager.getInstance().getEventBus().post(new ResponseEvent(ResponseType.PAUSE_MUSIC, ResponseStatus.RESPONSE_STATUS_SUCCESS));
                        }
                    }
                } else if (bytes[0] == 0x6) {
                    // Family 0x06 carries live streams. They are posted straight to the event bus
                    // with a null request and do not complete a command or post
                    // ProcessNextItemEvent.
                    switch (bytes[1]) {
                        case -127: {
                            // Live steps
                            ResponseData responseData = new ResponseData();
                            ArrayList<String> dataList = new ArrayList<>();
                            // strValue still holds Arrays.toString(bytes) from the top of the
                            // method, because only the byte-0 127 branch reassigns it.
                            dataList.add(strValue);
                            responseData.setDataList(dataList);
                            LiveStepsRes liveStepsRes = new LiveStepsRes(CommandType.LIVE_STEPS, null);
                            ResponseType responseType = ResponseType.GET_LIVE_STEPS;
                            responseData.setResponseType(responseType);
                            liveStepsRes.setResponseData(responseData);
                            // LiveStepsRes derives the step count from the data list. A reading of
                            // 70000 or more is dropped without any event.
                            if (liveStepsRes.getLiveStepsData().getLiveSteps() < 70000) {
                                BleEventBusManager.getInstance().getEventBus().post(new ResponseEvent(responseType, liveStepsRes, ResponseStatus.RESPONSE_STATUS_SUCCESS));
                            }
                            break;
                        }
                        case -128: {
                            // Live Health
                            ResponseData responseData = new ResponseData();
                            ArrayList<String> dataList = new ArrayList<>();
                            dataList.add(strValue);
                            responseData.setDataList(dataList);
                            // Live health and raw ECG packets are posted unfiltered. The ECG
                            // ResponseData is the one left without a ResponseType set.
                            BaseResponse baseResponse = new LiveHealthRes(CommandType.LIVE_HEALTH, null);
                            ResponseType responseType = ResponseType.GET_LIVE_HEALTH_DATA;
                            responseData.setResponseType(responseType);
                            baseResponse.setResponseData(responseData);
                            BleEventBusManager.getInstance().getEventBus().post(new ResponseEvent(responseType, baseResponse, ResponseStatus.RESPONSE_STATUS_SUCCESS));
                            break;
                        }
                        case -125: {
                            // Live raw ECG
                            ResponseData responseData = new ResponseData();
                            ArrayList<String> dataList = new ArrayList<>();
                            dataList.add(strValue);
                            responseData.setDataList(dataList);
                            BaseResponse baseResponse = new RawEcgRes(CommandType.LIVE_RAW_ECG, null);
                            baseResponse.setResponseData(responseData);
                            BleEventBusManager.getInstance().getEventBus().post(new ResponseEvent(ResponseType.GET_LIVE_RAW_ECG, baseResponse, ResponseStatus.RESPONSE_STATUS_SUCCESS));
                            break;
                        }
                        default:
                            break;
                    }
                } else if (bytes[0] == 0x0) {
                    //Device Events
                    switch (bytes[1]) {
                        case 0x00://SOS, FAll DOWN
                            // Family 0x00 carries device-raised events. In sub-type 0, a byte 4 of
                            // 1 posts SOS and 2 posts FALL_DOWN; sub-type 1 posts PROBE whatever
                            // the payload holds.
                            if (bytes[4] == 0x01) {
                                BleEventBusManager.getInstance().getEventBus().post(new ResponseEvent(ResponseType.SOS, ResponseStatus.RESPONSE_STATUS_SUCCESS));
                            } else if (bytes[4] == 0x02) {
                                BleEventBusManager.getInstance().getEventBus().post(new ResponseEvent(ResponseType.FALL_DOWN, ResponseStatus.RESPONSE_STATUS_SUCCESS));
                            }
                            break;
                        case 0x01:// Probe Notification
                            BleEventBusManager.getInstance().getEventBus().post(new ResponseEvent(ResponseType.PROBE, ResponseStatus.RESPONSE_STATUS_SUCCESS));
                            break;
                        default:
                            break;
                    }
                }
            }
        } catch (Exception ex) {
            // Any exception during decoding, such as an index past the end of a short packet or a
            // token Byte.parseByte rejects, lands here. With a pending command, it is marked
            // completed and its listener gets COMMAND_REQUEST_ERROR with the message. No
            // ProcessNextItemEvent is posted; with no pending command the stack trace is only
            // printed.
            ex.printStackTrace();
            if (currentCmd != null) {
                Error error = new Error(Type.COMMAND_REQUEST_ERROR, ex.getMessage());
                currentCmd.setCompleted(true);
                currentCmd.getResponseListener().onFailure(error);
            }
        }
    }

    /**
     * Parsing a one min sleep data from packetBuffer
     */
    public final boolean parseOneMinSleepData(Context context, CommandObject currentCmd, byte[] bytes) {
        ResponseData responseData = new ResponseData();
        // Decides from the first buffered packet whether the sleep data is complete. A first
        // packet whose byte 0 is not 127 completes at once; a 127 sequence completes when the
        // buffer size equals the count in bytes 4–5. Returns true only when it stops early, on the
        // retry path or with no stored MAC address, and false otherwise.
        if (packetBuffer != null && packetBuffer.size() > 0) {
            String strValue = packetBuffer.get(0);
            strValue = strValue.substring(1, strValue.length() - 1);
            String[] numberStr = strValue.split(",");
            // Token 0 follows the opening bracket directly, so it has no leading space and parses
            // without trim(). A value of 127 stays 127 after & 0xFF.
            int currentPacketNo = ((Byte.parseByte(numberStr[0])) & 0xFF);
            if (currentPacketNo == 127) {
                packetSize = ((Byte.parseByte(numberStr[5].trim())) & 0xFF) << 8 | ((Byte.parseByte(numberStr[4].trim())) & 0xFF);
                LogsHelper.d(TAG, "value of  packet size and size is ++" + packetSize + " databytes" + packetBuffer.size());
                if (packetSize == 1) {
                    // A single packet means no data yet: retry the command
                    currentCmd.setCompleted(true);
                    currentCmd.getResponseListener().retryCommand(currentCmd.getBaseRequest());
                    // ProcessNextItemEvent follows 200 ms after retryCommand. packetBuffer is not
                    // cleared here; the next packet with index 0 or a byte 0 other than 127
                    // replaces it.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            BleEventBusManager.getInstance().getEventBus().post(new ProcessNextItemEvent());
                        }
                    }, 200);
                    return true;
                }
            }

            // For a lone packet, packetSize is not refreshed and may hold an older count. The !=
            // 127 test, not the size, is what lets that packet through.
            if (packetBuffer.size() == packetSize || currentPacketNo != 127) {
                if (packetBuffer != null && packetBuffer.size() > 0) {
                    // A copy is delivered because the buffer is cleared right after and reused by
                    // the next sequence.
                    responseData.setDataList(new ArrayList<>(packetBuffer));
                    if (packetBuffer != null && packetBuffer.size() > 0) {
                        packetBuffer.clear();
                    }
                    responseData.setResponseType(ResponseType.ONE_MIN_SLEEP_DATA);
                    if (currentCmd != null && currentCmd.getRequestPayload() != null) {
                        int day = 0;
                        RequestPayload requestPayload = currentCmd.getRequestPayload();
                        if (requestPayload != null) {
                            day = requestPayload != null ? requestPayload.getDay() : 0;
                            int startTime = requestPayload.getStartHour();
                            int endTime = requestPayload.getEndHour();
                            responseData.setDay(day);
                            responseData.setStartTime(startTime);
                            responseData.setEndTime(endTime);
                        }

                    }
                    // The MAC address is read from preferences each time a sequence completes
                    // here. When it is empty, the method returns true with the buffer already
                    // cleared and the command still pending.
                    macAddress = BlePreferenceManager.getPreference(context, CommonPreference.BLE_DEVICE_ADDRESS, "");
                    responseData.setMacAddress(macAddress);
                    if (BleUtils.isEmpty(macAddress)) {
                        return true;
                    }
                    BaseResponse oneMinSleepResponseData = new SleepDataRes(CommandType.SLEEP, currentCmd.getBaseRequest());
                    oneMinSleepResponseData.setResponseData(responseData);
                    currentCmd.setCompleted(true);
                    currentCmd.getResponseListener().onResponse(oneMinSleepResponseData);
                }
                // ProcessNextItemEvent goes through handler, so it runs after the listener has
                // received the sleep data.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        BleEventBusManager.getInstance().getEventBus().post(new ProcessNextItemEvent());
                    }
                });
            }
        }


        return false;
    }

    /**
     * Parsing 5Min walk data
     */
    public final boolean parseFiveMinWalkData(Context context, CommandObject currentCmd, byte[] bytes) {
        ResponseData responseData = new ResponseData();
        // Uses the same completion rule as the one-minute sleep collector, without the retry case.
        // Walk responses also carry the stored weight and height. Returns true only when an empty
        // MAC address stops it.
        if (packetBuffer != null && packetBuffer.size() > 0) {
            String strValue = packetBuffer.get(0);
            strValue = strValue.substring(1, strValue.length() - 1);
            String[] numberStr = strValue.split(",");
            int currentPacketNo = ((Byte.parseByte(numberStr[0])) & 0xFF);
            if (currentPacketNo == 127) {
                packetSize = ((Byte.parseByte(numberStr[5].trim())) & 0xFF) << 8 | ((Byte.parseByte(numberStr[4].trim())) & 0xFF);
                LogsHelper.d(TAG, "value of  packet size and size is ++" + packetSize + " databytes" + packetBuffer.size());
            }

            if (packetBuffer.size() == packetSize || currentPacketNo != 127) {

                responseData.setDataList(new ArrayList<>(packetBuffer));
                if (packetBuffer != null && packetBuffer.size() > 0) {
                    packetBuffer.clear();
                }
                responseData.setResponseType(ResponseType.FIVE_MIN_WALK_DATA);
                if (currentCmd != null && currentCmd.getRequestPayload() != null) {
                    int day = 0;
                    RequestPayload requestPayload = currentCmd.getRequestPayload();
                    if (requestPayload != null) {
                        day = requestPayload != null ? requestPayload.getDay() : 0;
                        int startTime = requestPayload.getStartHour();
                        int endTime = requestPayload.getEndHour();
                        responseData.setDay(day);
                        responseData.setStartTime(startTime);
                        responseData.setEndTime(endTime);
                    }
                    // The MAC address is re-read only when the command has a request payload.
                    // Otherwise the value an earlier call left in the field is checked and used.
                    macAddress = BlePreferenceManager.getPreference(context, CommonPreference.BLE_DEVICE_ADDRESS, "");
                }
                responseData.setMacAddress(macAddress);
                if (BleUtils.isEmpty(macAddress)) {
                    return true;
                }

                // Weight and height default to 55 and 165 unless a successful save-fitness-profile
                // reply stored the request's values.
                int userWeight = BlePreferenceManager.getPreference(context, CommonPreference.USER_WEIGHT, 55);
                int userHeight = BlePreferenceManager.getPreference(context, CommonPreference.USER_HEIGHT, 165);
                responseData.setHeight(userHeight);
                responseData.setWeight(userWeight);
                BaseResponse baseResponse = new WalkDataRes(CommandType.WALK, currentCmd.getBaseRequest());
                baseResponse.setResponseData(responseData);
                currentCmd.setCompleted(true);
                currentCmd.getResponseListener().onResponse(baseResponse);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        BleEventBusManager.getInstance().getEventBus().post(new ProcessNextItemEvent());
                    }
                });
            }
        }
        return false;
    }

    /**
     * Parsing 5Min temperature data
     */
    public final boolean parseFiveMinTemperatureData(Context context, CommandObject currentCmd, byte[] bytes) {
        ResponseData responseData = new ResponseData();
        // Five-minute temperature data uses the same completion rule and MAC handling as the
        // five-minute walk collector. The response carries no weight or height.
        if (packetBuffer != null && packetBuffer.size() > 0) {
            String strValue = packetBuffer.get(0);
            strValue = strValue.substring(1, strValue.length() - 1);
            String[] numberStr = strValue.split(",");
            int currentPacketNo = ((Byte.parseByte(numberStr[0])) & 0xFF);
            if (currentPacketNo == 127) {
                packetSize = ((Byte.parseByte(numberStr[5].trim())) & 0xFF) << 8 | ((Byte.parseByte(numberStr[4].trim())) & 0xFF);
                LogsHelper.d(TAG, "value of  packet size and size is ++" + packetSize + " databytes" + packetBuffer.size());
            }

            if (packetBuffer.size() == packetSize || currentPacketNo != 127) {
                responseData.setDataList(new ArrayList<>(packetBuffer));
                if (packetBuffer != null && packetBuffer.size() > 0) {
                    packetBuffer.clear();
                }
                responseData.setResponseType(ResponseType.FIVE_MIN_TEMPERATURE_DATA);
                if (currentCmd != null && currentCmd.getRequestPayload() != null) {
                    int day = 0;
                    RequestPayload requestPayload = currentCmd.getRequestPayload();
                    if (requestPayload != null) {
                        day = requestPayload != null ? requestPayload.getDay() : 0;
                        int startTime = requestPayload.getStartHour();
                        int endTime = requestPayload.getEndHour();
                        responseData.setDay(day);
                        responseData.setStartTime(startTime);
                        responseData.setEndTime(endTime);
                    }
                    macAddress = BlePreferenceManager.getPreference(context, CommonPreference.BLE_DEVICE_ADDRESS, "");

                }

                responseData.setMacAddress(macAddress);
                if (BleUtils.isEmpty(macAddress)) {
                    return true;
                }
                BaseResponse tempResponseData = new TemperatureDataRes(CommandType.TEMPERATURE, currentCmd.getBaseRequest());
                tempResponseData.setResponseData(responseData);
                currentCmd.setCompleted(true);
                currentCmd.getResponseListener().onResponse(tempResponseData);
                LogsHelper.d(TAG, "Temperature response send to Impl");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        BleEventBusManager.getInstance().getEventBus().post(new ProcessNextItemEvent());
                    }
                });
            }
        }
        return false;
    }

    /**
     * Parsing HR / BP history data for the automatic interval
     */
    public final boolean parseHrBpHistoryData(Context context, CommandObject currentCmd, byte[] bytes) {
        ResponseData responseData = new ResponseData();
        // HR/BP history uses the same completion rule. It is reached from the single-packet
        // 0x81/0x02 reply and from the 127 sequence for
        // GET_HISTORY_DATA_FOR_AUTOMATIC_HR_BP_INTERVAL.
        if (packetBuffer != null && packetBuffer.size() > 0) {
            String strValue = packetBuffer.get(0);
            strValue = strValue.substring(1, strValue.length() - 1);
            String[] numberStr = strValue.split(",");
            int currentPacketNo = ((Byte.parseByte(numberStr[0])) & 0xFF);
            if (currentPacketNo == 127) {
                packetSize = ((Byte.parseByte(numberStr[5].trim())) & 0xFF) << 8 | ((Byte.parseByte(numberStr[4].trim())) & 0xFF);
                LogsHelper.d(TAG, "value of  packet size and size is ++" + packetSize + " databytes" + packetBuffer.size());
            }

            if (packetBuffer.size() == packetSize || currentPacketNo != 127) {

                responseData.setDataList(new ArrayList<>(packetBuffer));
                if (packetBuffer != null && packetBuffer.size() > 0) {
                    packetBuffer.clear();
                }
                responseData.setResponseType(ResponseType.HISTORY_FOR_AUTOMATIC_HR_BP);
                if (currentCmd != null && currentCmd.getRequestPayload() != null) {
                    int day = 0;
                    RequestPayload requestPayload = currentCmd.getRequestPayload();
                    if (requestPayload != null) {
                        day = requestPayload != null ? requestPayload.getDay() : 0;
                        int startTime = requestPayload.getStartHour();
                        int endTime = requestPayload.getEndHour();
                        responseData.setDay(day);
                        responseData.setStartTime(startTime);
                        responseData.setEndTime(endTime);
                        // This collector also copies the payload's time interval into the
                        // response, which the other collectors do not.
                        responseData.setTimeInterval(requestPayload.getTimeInterval());
                    }

                    macAddress = BlePreferenceManager.getPreference(context, CommonPreference.BLE_DEVICE_ADDRESS, "");

                }

                responseData.setMacAddress(macAddress);
                if (BleUtils.isEmpty(macAddress)) {
                    return true;
                }
                BaseResponse hrBpResponseData = new HrBpDataRes(CommandType.HR_BP, currentCmd.getBaseRequest());
                hrBpResponseData.setResponseData(responseData);
                currentCmd.setCompleted(true);
                currentCmd.getResponseListener().onResponse(hrBpResponseData);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        BleEventBusManager.getInstance().getEventBus().post(new ProcessNextItemEvent());
                    }
                });
            }
        }
        return false;
    }

    /**
     * called when read from a characteristic
     */
    public void onReadFromService(Context context, BluetoothGattCharacteristic characteristic, CommandObject currentCmd) {
        // Handles a direct characteristic read rather than a notification. Battery level is taken
        // from the first byte, and the other listed standard Bluetooth characteristics are decoded
        // as text into BleDeviceInfo and answered with a matching response type. A null
        // characteristic is only logged.
        if (characteristic != null) {
            String info = "on characteristics read for UUID " + characteristic.getUuid();
            LogsHelper.d(TAG, info);
            LogsHelper.d(TAG, "UUID " + characteristic.getUuid());
            String sUuid = characteristic.getUuid().toString();
            BleDeviceInfo deviceInfo = BleDeviceInfo.getInstance();
            String value = null;
            if (sUuid.equalsIgnoreCase(BleUUID.BATTERY_LEVEL)) { // Battery level
                if (characteristic.getValue() != null) {
                    // Only the first byte of the value is used as the percentage. Here the
                    // listener is called before setCompleted, the reverse of the text branches
                    // below.
                    byte batteryPercentage = characteristic.getValue()[0];
                    LogsHelper.d(TAG, "Battery: " + (int) batteryPercentage);
                    if (currentCmd != null && currentCmd.getResponseListener() != null) {
                        ReadBatteryLevelRes readBatteryLevelRes = new ReadBatteryLevelRes(CommandType.READ_BATTERY_LEVEL, currentCmd.getBaseRequest());
                        readBatteryLevelRes.setBatteryLevel(batteryPercentage);
                        currentCmd.getResponseListener().onResponse(readBatteryLevelRes);
                        currentCmd.setCompleted(true);
                    }
                }
                // Posted even when the value is null or no command is pending.
                BleEventBusManager.getInstance().getEventBus().post(new ProcessNextItemEvent());
            } else {
                try {
                    // If getValue() is null or conversion throws, the exception is logged and
                    // value stays null. The matched branch then stores and reports null.
                    value = bytesToString(characteristic.getValue(), utf8Charset);
                } catch (Exception ex) {
                    LogsHelper.d(TAG, ex.toString());
                }
                // Device name, manufacturer, serial, model, hardware, firmware, software and
                // system-ID reads each store the text in BleDeviceInfo even with no pending
                // command. They then mark any pending command completed before notifying its
                // listener, and post ProcessNextItemEvent.
                if (sUuid.equalsIgnoreCase("00002A00-0000-1000-8000-00805f9b34fb")) { // Device name
                    deviceInfo.setmDeviceName(value);
                    if (currentCmd != null && currentCmd.getResponseListener() != null) {
                        ReadDeviceNameRes readDeviceNameRes = new ReadDeviceNameRes(CommandType.READ_DEVICE_INFO, currentCmd.getBaseRequest());
                        readDeviceNameRes.setName(value);
                        currentCmd.setCompleted(true);
                        currentCmd.getResponseListener().onResponse(readDeviceNameRes);
                    }
                    BleEventBusManager.getInstance().getEventBus().post(new ProcessNextItemEvent());
                } else if (sUuid.equalsIgnoreCase("00002A29-0000-1000-8000-00805f9b34fb")) { // Manufacturer name
                    deviceInfo.setmManufacturerName(value);
                    if (currentCmd != null && currentCmd.getResponseListener() != null) {
                        ReadDeviceManufacturerRes deviceManufacturerRes = new ReadDeviceManufacturerRes(CommandType.READ_DEVICE_INFO, currentCmd.getBaseRequest());
                        deviceManufacturerRes.setManufacturerName(value);
                        currentCmd.setCompleted(true);
                        currentCmd.getResponseListener().onResponse(deviceManufacturerRes);
                    }
                    BleEventBusManager.getInstance().getEventBus().post(new ProcessNextItemEvent());
                } else if (sUuid.equalsIgnoreCase("00002A25-0000-1000-8000-00805f9b34fb")) { // Serial number
                    deviceInfo.setSerialNumber(value);
                    if (currentCmd != null && currentCmd.getResponseListener() != null) {
                        ReadDeviceSerialNumberRes serialNumberRes = new ReadDeviceSerialNumberRes(CommandType.READ_DEVICE_INFO, currentCmd.getBaseRequest());
                        serialNumberRes.setSerialNumber(value);
                        currentCmd.setCompleted(true);
                        currentCmd.getResponseListener().onResponse(serialNumberRes);
                    }
                    BleEventBusManager.getInstance().getEventBus().post(new ProcessNextItemEvent());
                } else if (sUuid.equalsIgnoreCase("00002A24-0000-1000-8000-00805f9b34fb")) {
                    deviceInfo.setmModelNumber(value); // Model number
                    if (currentCmd != null && currentCmd.getResponseListener() != null) {
                        ReadDeviceModelRes deviceModelRes = new ReadDeviceModelRes(CommandType.READ_DEVICE_INFO, currentCmd.getBaseRequest());
                        deviceModelRes.setModelNumber(value);
                        currentCmd.setCompleted(true);
                        currentCmd.getResponseListener().onResponse(deviceModelRes);
                    }
                    BleEventBusManager.getInstance().getEventBus().post(new ProcessNextItemEvent());
                } else if (sUuid.equalsIgnoreCase("00002A27-0000-1000-8000-00805f9b34fb")) {
                    deviceInfo.setHwRevision(value); // Hardware revision number
                    if (currentCmd != null && currentCmd.getResponseListener() != null) {
                        ReadDeviceHardwareVersionRes hardwareVersionRes = new ReadDeviceHardwareVersionRes(CommandType.READ_DEVICE_INFO, currentCmd.getBaseRequest());
                        hardwareVersionRes.setHardwareVersion(value);
                        currentCmd.setCompleted(true);
                        currentCmd.getResponseListener().onResponse(hardwareVersionRes);
                    }
                    BleEventBusManager.getInstance().getEventBus().post(new ProcessNextItemEvent());
                } else if (sUuid.equalsIgnoreCase("00002A26-0000-1000-8000-00805f9b34fb")) {
                    // As on the notification path, the firmware revision is stored together with
                    // the context.
                    deviceInfo.setFirmwareRevision(value, context); // Firmware revision number
                    if (currentCmd != null && currentCmd.getResponseListener() != null) {
                        ReadDeviceFirmwareVersionRes readDeviceFirmwareVersionRes = new ReadDeviceFirmwareVersionRes(CommandType.READ_DEVICE_INFO, currentCmd.getBaseRequest());
                        readDeviceFirmwareVersionRes.setFirmwareVersion(value);
                        currentCmd.setCompleted(true);
                        currentCmd.getResponseListener().onResponse(readDeviceFirmwareVersionRes);
                    }
                    BleEventBusManager.getInstance().getEventBus().post(new ProcessNextItemEvent());
                } else if (sUuid.equalsIgnoreCase("00002A28-0000-1000-8000-00805f9b34fb")) {
                    deviceInfo.setSoftwareRevision(value); // Software revision number
                    if (currentCmd != null && currentCmd.getResponseListener() != null) {
                        ReadDeviceSoftwareVersionRes readDeviceSoftwareVersionRes = new ReadDeviceSoftwareVersionRes(CommandType.READ_DEVICE_INFO, currentCmd.getBaseRequest());
                        readDeviceSoftwareVersionRes.setSoftwareVersion(value);
                        currentCmd.setCompleted(true);
                        currentCmd.getResponseListener().onResponse(readDeviceSoftwareVersionRes);
                    }
                    BleEventBusManager.getInstance().getEventBus().post(new ProcessNextItemEvent());
                } else if (sUuid.equalsIgnoreCase("00002A23-0000-1000-8000-00805f9b34fb")) {
                    // The system-ID read answers with the whole BleDeviceInfo singleton rather
                    // than the single value, so the listener sees the fields gathered by earlier
                    // reads.
                    deviceInfo.setmSystemId(value); // System ID
                    if (currentCmd != null && currentCmd.getResponseListener() != null) {
                        ReadDeviceInfoRes readDeviceInfoRes = new ReadDeviceInfoRes(CommandType.READ_DEVICE_INFO, currentCmd.getBaseRequest());
                        readDeviceInfoRes.setBleDeviceInfo(BleDeviceInfo.getInstance());
                        currentCmd.setCompleted(true);
                        currentCmd.getResponseListener().onResponse(readDeviceInfoRes);
                    }
                    BleEventBusManager.getInstance().getEventBus().post(new ProcessNextItemEvent());
                }
            }
            // A BleInfoEvent goes out for any non-null characteristic. A UUID matched by no branch
            // gets this event but no ProcessNextItemEvent.
            LogsHelper.d(TAG, "Ble Info updates: " + BleDeviceInfo.getInstance().toString());
            BleEventBusManager.getInstance().getEventBus().post(new BleInfoEvent());
        }
        LogsHelper.d(TAG, "inside read characteristics");
    }

    /**
     * Appends a packet to the packet buffer; the buffer restarts on the first packet of a sequence.
     *
     * @param buffer packet bytes
     */
    public final void appendPacket(byte[] buffer) {

        // The buffer is created on first use. Its contents survive a call only when a 127 packet
        // with a non-zero index arrives; every other packet replaces the list.
        if (packetBuffer == null) {
            packetBuffer = new ArrayList<>();
        }
        String strValue = Arrays.toString(buffer);
        // Only packets with byte 0 of 127 belong to an indexed sequence. Any other packet starts a
        // fresh one-element buffer, which the collectors treat as a complete reply.
        if (buffer[0] == 127) {
            strValue = strValue.substring(1, strValue.length() - 1);
            String[] numbers = strValue.split(",");
            // The index is bytes 2–3, unsigned little-endian: tokens "1" and "0" give 1, and "0"
            // and "1" give 256. Index 0 opens a new sequence and discards leftovers from an
            // unfinished one.
            int currentIndex = ((Byte.parseByte(numbers[3].trim())) & 0xFF) << 8 | ((Byte.parseByte(numbers[2].trim())) & 0xFF);
            if (currentIndex == 0) {
                packetBuffer = new ArrayList<>();
                packetBuffer.add(Arrays.toString(buffer));
            } else {
                // Later indexes are appended in arrival order without checking their value.
                // Completion therefore depends on how many packets have arrived, not on which
                // indexes.
                packetBuffer.add(Arrays.toString(buffer));
            }
        } else {
            packetBuffer = new ArrayList<>();
            packetBuffer.add(Arrays.toString(buffer));
        }
    }

    /**
     * Completes a nearby-device sequence the same way as the other collectors, then answers with
     * GetNearbyDevicesRes or GetNearbyDevicesMacRes depending on the request's command name. It
     * waits 1000 ms before posting ProcessNextItemEvent, and it returns nothing.
     */
    public final void parseNearbyDeviceList(Context context, CommandObject currentCmd) {
        ResponseData responseData = new ResponseData();
        if (packetBuffer != null && packetBuffer.size() > 0) {
            String strValue = packetBuffer.get(0);
            strValue = strValue.substring(1, strValue.length() - 1);
            String[] numberStr = strValue.split(",");
            int currentPacketNo = ((Byte.parseByte(numberStr[0])) & 0xFF);
            if (currentPacketNo == 127) {
                packetSize = ((Byte.parseByte(numberStr[5].trim())) & 0xFF) << 8 | ((Byte.parseByte(numberStr[4].trim())) & 0xFF);
                int currentPacketSize = packetBuffer.size();
                LogsHelper.d(TAG, "currentPacketSize:" + currentPacketSize + " packetSize:" + packetSize);
            }

            // A lone packet whose byte 0 is not 127 passes at once. A 127 sequence passes when the
            // buffer size reaches the count read from bytes 4–5 of its first packet.
            if (packetBuffer.size() == packetSize || currentPacketNo != 127) {
                if (packetBuffer.size() > 0) {
                    responseData.setDataList(new ArrayList<>(packetBuffer));
                    if (packetBuffer != null && packetBuffer.size() > 0) {
                        packetBuffer.clear();
                    }
                    responseData.setResponseType(ResponseType.READ_NEARBY_DEVICE_LIST);
                    if (currentCmd != null && currentCmd.getRequestPayload() != null) {
                        int day = 0;
                        RequestPayload requestPayload = currentCmd.getRequestPayload();
                        if (requestPayload != null) {
                            day = requestPayload != null ? requestPayload.getDay() : 0;
                            int startTime = requestPayload.getStartHour();
                            int endTime = requestPayload.getEndHour();
                            responseData.setDay(day);
                            responseData.setStartTime(startTime);
                            responseData.setEndTime(endTime);
                        }
                    }
                    // The MAC address is read here but not set on the response. An empty value
                    // returns before the response and before the delayed ProcessNextItemEvent.
                    macAddress = BlePreferenceManager.getPreference(context, CommonPreference.BLE_DEVICE_ADDRESS, "");
                    if (BleUtils.isEmpty(macAddress)) {
                        return;
                    }
                    // GetNearbyDevicesMacRes is the fallback when the request is not a
                    // GetNearbyDeviceListReq, or when it carries neither nearby command name.
                    BaseResponse baseResponse = new GetNearbyDevicesMacRes(CommandType.GET_NEARBY_DEVICE_LIST, currentCmd.getBaseRequest());

                    if (currentCmd != null && currentCmd.getBaseRequest() instanceof GetNearbyDeviceListReq) {
                        if (currentCmd.getBaseRequest().getCommandName() == CommandNames.GET_NEARBY_DEVICE_LIST) {
                            baseResponse = new GetNearbyDevicesRes(CommandType.GET_NEARBY_DEVICE_LIST, currentCmd.getBaseRequest());
                        } else if (currentCmd.getBaseRequest().getCommandName() == CommandNames.GET_NEARBY_DEVICE_LIST_MAC) {
                            baseResponse = new GetNearbyDevicesMacRes(CommandType.GET_NEARBY_DEVICE_LIST, currentCmd.getBaseRequest());
                        }
                    }

                    baseResponse.setResponseData(responseData);
                    currentCmd.setCompleted(true);
                    currentCmd.getResponseListener().onResponse(baseResponse);
                }
                // The 1000 ms delay separates ProcessNextItemEvent from the listener callback. It
                // is scheduled once the count matches, even if the inner non-empty check fails.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        BleEventBusManager.getInstance().getEventBus().post(new ProcessNextItemEvent());
                    }
                }, 1000);
            }
        }
    }

    /**
     * Convert bytes into a trimmed String; with UTF-8, zero bytes become spaces.
     */
    public final String bytesToString(byte[] buffer, Charset charset) {
        // Zero bytes are replaced inside the caller's array, so the array afterwards holds spaces
        // where the zeros were. The bytes of "AB" followed by two zeros give "AB", while interior
        // zeros remain as spaces in the text. Other charsets skip the replacement.
        if (charset.equals(utf8Charset)) {
            for (int i = 0; i < buffer.length; ++i) {
                if (buffer[i] == 0) {
                    buffer[i] = (byte) ' ';
                }
            }
        }
        // trim() strips leading and trailing characters at or below U+0020, which now includes the
        // former zero bytes at either end.
        return new String(buffer, charset).trim();
    }

}
