/*
 * Enumerates fifteen notification sources as plain constants; ordinals follow declaration order,
 * so reordering changes them.
 */
package com.renvaria.sdk.ble.api.model;

public enum AppNotificationType {
    CALL,
    CALENDAR,
    SMS,
    EMAIL,
    WHATSAPP,
    WECHAT,
    FACEBOOK,
    INSTAGRAM,
    TWITTER,
    MESSENGER,
    QQ,
    QZONE,
    SNAPCHAT,
    LINE,
    SKYPE
}
