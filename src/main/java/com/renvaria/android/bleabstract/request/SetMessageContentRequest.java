package com.renvaria.android.bleabstract.request;

import com.renvaria.android.bleabstract.models.BleCommand;
import com.renvaria.sdk.ble.api.model.AppNotificationType;

/**
 * Shows a phone notice on the band: the caller's name for CALL, the message text otherwise.
 */
public class SetMessageContentRequest extends BleBaseRequest {
    private final NotificationType notificationType;
    private final String message;

    private SetMessageContentRequest(Builder builder) {
        super(BleCommand.SET_MESSAGE_CONTENT);
        this.notificationType = builder.notificationType;
        this.message = builder.message;
    }

    public NotificationType getNotificationType() {
        return notificationType;
    }

    /** The notice's type as the BLE SDK numbers it; null when the SDK has no such type. */
    public AppNotificationType getAppNotificationType() {
        return notificationType == null ? null : notificationType.toAppNotificationType();
    }

    public String getMessage() {
        return message;
    }

    public static class Builder {
        private NotificationType notificationType;
        private String message;

        public Builder() {
        }

        public Builder setNotificationType(NotificationType notificationType, String message) {
            this.notificationType = notificationType;
            this.message = message;
            return this;
        }

        public SetMessageContentRequest build() {
            return new SetMessageContentRequest(this);
        }
    }
}
