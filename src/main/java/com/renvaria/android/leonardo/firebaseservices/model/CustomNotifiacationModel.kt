/*
 * Mutable fields with defaults and a no-argument constructor let the model be filled field by
 * field; a key absent from the payload leaves null, or false for isSharable.
 */
package com.renvaria.android.leonardo.firebaseservices.model

/** The custom push banner payload (JSON in the IS_CUSTOMNOTIFICATION intent extra). */
class CustomNotifiacationModel {
    var targetScreen: String? = null
    var bannerNotificationMessage: BannerNotificationMessage? = null

    /**
     * Colours and media are kept as the strings received and are not parsed here.
     */
    class BannerNotificationMessage {
        var title: String? = null
        var titleFontColor: String? = null
        var message: String? = null
        var messageFontColor: String? = null
        var mediaType: String? = null
        var mediaUrl: String? = null
        var backgroundColor: String? = null
        var callToActionName: String? = null
        var callToActionType: String? = null
        var callToActionAndroid: String? = null
        var buttonFontColor: String? = null
        var buttonBackgroundColor: String? = null
        var isSharable: Boolean = false
    }
}
