/*
 * Names the notice type to clear for the stop-notification command. The Builder sets the type and
 * build() copies it into the request, and getAppNotificationType translates it into the BLE SDK's
 * type.
 */
package com.renvaria.android.bleabstract.request;

import com.renvaria.android.bleabstract.models.BleCommand;
import com.renvaria.sdk.ble.api.model.AppNotificationType;

/**
 * Takes a notice of the given type (e.g. a ringing call) off the band.
 */
public class StopMessageNotificationRequest extends BleBaseRequest {
    private final NotificationType notificationType;

    private StopMessageNotificationRequest(Builder builder) {
        super(BleCommand.STOP_MESSAGE_NOTIFICATION);
        this.notificationType = builder.notificationType;
    }

    public NotificationType getNotificationType() {
        return notificationType;
    }

    /**
     * Returns null both when no type was set and when the SDK has no constant of the same name, so
     * callers must handle both cases; a type with no SDK match gives null rather than an
     * exception.
     */
    public AppNotificationType getAppNotificationType() {
        return notificationType == null ? null : notificationType.toAppNotificationType();
    }

    public static class Builder {
        private NotificationType notificationType;

        public Builder() {
        }

        public Builder setNotificationType(NotificationType notificationType) {
            this.notificationType = notificationType;
            return this;
        }

        public StopMessageNotificationRequest build() {
            return new StopMessageNotificationRequest(this);
        }
    }
}
