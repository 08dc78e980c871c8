package com.renvaria.utils.eventmodels

/**
 * Posted when a band command fails; [errorMessage] is the text to show.
 */
class OnBleCommandError(val errorMessage: String)
