package com.renvaria.contacttracing

/**
 * Posted once the band's nearby devices are stored, to erase them on the band.
 */
class DeleteNearByDataFromBand
