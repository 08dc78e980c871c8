package com.renvaria.utils.model

/**
 * A country of the phone-number picker: dialling code (e.g. "91"), ISO code (e.g. "IN") and name.
 * Equal when all three are equal, so a list can find and remove a given country.
 */
data class CountryCodeModel(val countryCode: String, val isoCode: String, val countryName: String)
