/*
 * Decides from the stored firmware version whether MAC address interpretation applies: true only
 * when the lowercased version starts with "v0", and false when no version is stored.
 */
package com.renvaria.contacttracing

import android.content.Context
import com.renvaria.contacttracing.utils.PreferenceManager
import java.util.regex.Pattern

object ContactTracingConfig {

    fun isMacAdressIntepretation(context: Context): Boolean {
        val firmwareVersion = PreferenceManager.getInstance(
            context
        ).deviceFirmwareVersion
        return if (firmwareVersion != null) {
            Pattern.matches("^v0.*", firmwareVersion.toLowerCase())
        } else {
            false
        }
    }
}
