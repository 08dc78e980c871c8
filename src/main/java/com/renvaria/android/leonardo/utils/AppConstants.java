package com.renvaria.android.leonardo.utils;

/**
 * App-wide constants: intent/bundle keys, server codes, placeholders, defaults and the band-name
 * fragments matched (case-insensitively) while scanning.
 */
public enum AppConstants {
    // placeholders and plain values
    EMPTY_STRING(""),
    EMPTY_SPACE(" "),
    ZERO("0"),
    BP_EMPTY("--/--"),
    HR_EMPTY("--"),
    DAY("Day"),
    MALE("Male"),
    FEMALE("Female"),

    // app / firmware update answers of the server
    BLOCK("BLOCK"),
    NOTIFY("NOTIFY"),
    ENFORCE("ENFORCE"),
    OPTIONAL("OPTIONAL"),

    // defaults (numbers as text)
    DEFAULT_AUTO_HR_INTERVAL("10"),              // minutes
    DEFAULT_CONTACT_TRACING_CMD_TIMEOUT("2"),    // minutes
    DEFAULT_CONTACT_TRACING_CMD_TIMEOUT_MANUAL("1"), // hours
    WEIGHT_START_RANGE("20"),                    // kg
    WEIGHT_END_RANGE("200"),                     // kg
    TELEMDICINE_INDIA_COUNTRY_ID("1"),

    // intent and bundle keys
    EDIT_LANGUAGE("edit_language"),
    INTENT_EXTRA_TITLE("INTENT_EXTRA_TITLE"),
    INTENT_EXTRA_URL("INTENT_EXTRA_URL"),
    IS_CUSTOMNOTIFICATION("is_custom_notification"),
    NOTIFICATION_TYPE("notification_type"),
    FIRMWARE_BEAN("firmware_bean"),
    PLACE_TYPE("place_type"),
    RUN_SESSION_TARGET("run_session_target"),
    SHARE_DATA("share_data"),

    // files and addresses (the two URLs can be set through the system properties below)
    LEONARDO_FIRMWARE_FILE_NAME("leonardo_firmware.zip"),
    TROUBLESHOOT_URL("https://www.timex.com/support", "cove.troubleshoot_url"),
    FITNESS_LIVE_SOCKET_URL("ws://localhost:8080/fitness/live", "cove.live_socket_url"),
    SHIPBOOK_APP_ID(""),
    SHIPBOOK_APP_KEY(""),

    // scanned band names; the pairing table tests them in order with "contains", so a value must
    // not be part of a name meant for a later entry ("COVE-" does not catch "COVE_V2" or "COVE_BA1009")
    SCAN_FILTER_DEVICE("COVE_V2"),
    SCAN_FILTER_IDOC("IDOC"),
    SCAN_FILTER_DEVICE_O8_BA1V1("O8_BA1V1"),
    SCAN_FILTER_DEVICE_1810G("1810G"),
    SCAN_FILTER_DEVICE_COVE_BA("COVE-BA"),
    SCAN_FILTER_DEVICE_C_BA1010V11("C_BA1010V11"),
    SCAN_FILTER_DEVICE_COVE_("COVE-"),
    SCAN_FILTER_DEVICE_CO19("CO19"),
    SCAN_FILTER_DEVICE_COVE9("COVE9"),
    SCAN_FILTER_DEVICE_1963D("1963D"),
    SCAN_FILTER_DEVICE_F_WA1002V11("F_WA1002V11"),
    SCAN_FILTER_DEVICE_TX_WA1V1("TX_WA1V1"),
    SCAN_FILTER_DEVICE_C_("C_"),
    SCAN_FILTER_DEVICE_1790("1790"),
    SCAN_FILTER_DEVICE_ARM("ARM"),
    SCAN_FILTER_DEVICE_COVE_BA1009("COVE_BA1009");

    private final String value;
    private final String property;

    AppConstants(String value) {
        this(value, null);
    }

    AppConstants(String value, String property) {
        this.value = value;
        this.property = property;
    }

    /** The constant's value; for a URL, the system property named for it when set. */
    public String getValue() {
        return property == null ? value : System.getProperty(property, value);
    }
}
