/*
 * Defines eleven constant event kinds with no fields or behavior.
 */
package com.renvaria.android.leonardo.utils

enum class EventType {
    ADD,
    EDIT,
    INVALIDOTP,
    RESENDOTP,
    WEBSITE,
    EULA,
    PRIVACYPOLICY,
    WARRANTY,
    USERMANUAL,
    FAQS,
    TERMSANDCOND
}
