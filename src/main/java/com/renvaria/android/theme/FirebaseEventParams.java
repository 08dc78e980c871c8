/*
 * Groups analytics names into four enums. Each enum's getValue builds the string that is sent from
 * the constant's own name, so renaming a constant changes what the analytics service receives.
 */
package com.renvaria.android.theme;

import java.util.Locale;

/**
 * Names of the analytics events and their parameters. Each constant's value, as sent to the
 * analytics service, is its name in lower case (e.g. KH_TAP -> "kh_tap").
 */
public final class FirebaseEventParams {

    /**
     * The class is never created; it only gathers the enums and their shared helper.
     */
    private FirebaseEventParams() {
    }

    private static String lowerName(Enum<?> constant) {
        return constant.name().toLowerCase(Locale.ROOT);
    }

    /**
     * Event types; for example, KH_OPEN is sent as "kh_open".
     */
    public enum EventName {
        KH_OPEN,
        KH_TAP
        ;

        /**
         * Worked out on each call rather than stored, so the value always follows the constant's
         * current name.
         */
        public String getValue() {
            return lowerName(this);
        }
    }

    /**
     * Screen names sent with events; for example, MAIN_SPLASH is sent as "main_splash".
     */
    public enum ScreenName {
        BATTERY_STATUS_SCREEN,
        BOTTOM_MENU_HEALTH_SCREEN,
        BOTTOM_MENU_MORE_SCREEN,
        COUNTRY_SELECTION_SCREEN,
        DEVICE_DISCONNECT_BAND_POPUP,
        DEVICE_SCANNING_SCREEN,
        DEVICE_SELECTION_SCREEN,
        MAIN_HOME_DASHBOARD,
        MAIN_MODES_DASHBOARD,
        MAIN_SPLASH,
        PAIRING_FAILED_SCREEN,
        PAIRING_SUCCESS_SCREEN,
        SETTINGS_SCREEN,
        SLEEP_HISTORY_SCREEN,
        STEP_CURRENT_DAY_DASHBOARD_SCREEN,
        STEP_HISTORY_SCREEN
        ;

        public String getValue() {
            return lowerName(this);
        }
    }

    /**
     * Descriptions sent with events. The string keeps every letter and underscore of the constant,
     * so OPEN_BOTTOM_MENU_HOME is sent as "open_bottom_menu_home".
     */
    public enum Description {
        CONNECT,
        CONNECTED,
        DISCONNECT,
        DISCONNECTED,
        ERROR,
        OK,
        OPEN_ABOUT_SCREEN,
        OPEN_ABOUT_YOUR_DEVICE_SCREEN,
        OPEN_BOTTOM_MENU_HEALTH,
        OPEN_BOTTOM_MENU_HOME,
        OPEN_BOTTOM_MENU_MORE,
        OPEN_BOTTOM_MENU_RANK,
        OPEN_BOTTON_MENU_BUDDIES,
        OPEN_BUILD_NEW_PLAN,
        OPEN_CALENDAR,
        OPEN_CURRENT_PLAN_CARD,
        OPEN_DAYS_GRAPH,
        OPEN_DAY_GRAPH,
        OPEN_DEVICE_DISCONNECT_BAND_POPUP,
        OPEN_DEVICE_SCANNING_SCREEN,
        OPEN_DEVICE_SELECTION_SCREEN,
        OPEN_EDIT_PROFILE_SCREEN,
        OPEN_GOAL_SETTINGS_SCREEN,
        OPEN_GOOGLE_FIT_SCREEN,
        OPEN_HELP_FEEDBACK_SCREEN,
        OPEN_MAIN_HOME_DASHBOARD,
        OPEN_MONTH_GRAPH,
        OPEN_PAIRING_SCREEN,
        OPEN_PHONE_NUMBER_SCREEN,
        OPEN_SETTINGS_SCREEN,
        OPEN_SHARE,
        OPEN_SLEEP_CURRENT_DAY_DASHBOARD_SCREEN,
        OPEN_STEP_CURRENT_DAY_DASHBOARD_SCREEN,
        OPEN_STEP_HISTORY_SCREEN,
        OPEN_TROUBLE_SHOOT_SCREEN,
        OPEN_WEEK_GRAPH,
        SLEEP_SCREEN,
        STEPS_SCREEN
        ;

        public String getValue() {
            return lowerName(this);
        }
    }

    /**
     * Names of the UI elements reported in events; for example, STEP_SHARE_BUTTON is sent as
     * "step_share_button".
     */
    public enum UiElementName {
        ABOUT_BUTTON,
        ABOUT_YOUR_DEVICE_BUTTON,
        BACK_BUTTON,
        BOTTOM_MENU_BUDDIES_BUTTON,
        BOTTOM_MENU_HEALTH_BUTTON,
        BOTTOM_MENU_HOME_BUTTON,
        BOTTOM_MENU_MORE_BUTTON,
        BOTTOM_MENU_RANK_BUTTON,
        DAYS_BUTTON,
        DAY_BUTTON,
        DISCONNECT_BAND_BUTTON,
        GOOGLE_FIT_BUTTON,
        HELP_FEEDBACK_BUTTON,
        MODES_BUILD_NEW_PLAN_BUTTON,
        MODES_VIEW_CURRENT_PLAN_CARD,
        MONTH_BUTTON,
        NEXT_BUTTON,
        NO_BUTTON,
        OK_BUTTON,
        PAIRING_TROUBLE_SHOOT,
        PROFILE_EDIT_BUTTON,
        SELECT_DEVICE,
        SETTINGS_BUTTON,
        SLEEP_CARD,
        SLEEP_HISTORY_SHARE_BUTTON,
        STEPS_CARD,
        STEP_CALENDAR_BUTTON,
        STEP_HISTORY_BUTTON,
        STEP_HISTORY_SHARE_BUTTON,
        STEP_SHARE_BUTTON,
        TRY_AGAIN,
        WEEK_BUTTON,
        YES_BUTTON
        ;

        public String getValue() {
            return lowerName(this);
        }
    }
}
