package com.renvaria.utils.eventmodels

/**
 * Bus signal without fields: subscribers react to its type.
 */
class GetCurrentSteps
