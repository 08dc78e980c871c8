package com.renvaria.utils.model

/** Why a form submission failed: an invalid field, no network, or an error answer of the server. */
enum class FailureType {
    VALIDATION,
    NO_INTERNET,
    API_ERROR
}
