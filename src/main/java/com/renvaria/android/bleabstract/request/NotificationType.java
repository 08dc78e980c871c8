package com.renvaria.android.bleabstract.request;

/**
 * Where a phone notice forwarded to the band comes from.
 */
public enum NotificationType {
    CALL,
    SMS,
    EMAIL,
    CALENDAR,
    WECHAT,
    FACEBOOK,
    WHATSAPP,
    TWITTER,
    QQ,
    QZONE,
    SNAPCHAT,
    INSTAGRAM,
    LINE,
    LINKEDIN,
    MESSENGER,
    SKYPE,
    TELEGRAM,
    VKCLIENT;

    /**
     * The BLE SDK's type of the same name, or null when the SDK has none (the band then has no
     * icon for it).
     */
    public com.renvaria.sdk.ble.api.model.AppNotificationType toAppNotificationType() {
        for (com.renvaria.sdk.ble.api.model.AppNotificationType type
                : com.renvaria.sdk.ble.api.model.AppNotificationType.values()) {
            if (type.name().equals(name())) {
                return type;
            }
        }
        return null;
    }
}
