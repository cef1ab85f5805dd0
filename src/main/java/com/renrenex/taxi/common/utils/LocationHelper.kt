/*
 * Converts points to the latitude-first array that AddressesActivity reads back as its
 * currentLocation extra.
 */
package com.renrenex.taxi.common.utils

import com.google.android.gms.maps.model.LatLng

object LocationHelper {
    /**
     * The point as [latitude, longitude], the form an intent extra carries.
     */
    fun latLngToDoubleArray(latLng: LatLng): DoubleArray = doubleArrayOf(latLng.latitude, latLng.longitude)
}
