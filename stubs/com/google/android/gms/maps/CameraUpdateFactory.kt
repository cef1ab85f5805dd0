// Stand-in for the Google Maps SDK's CameraUpdateFactory: builds camera changes for the in-memory
// GoogleMap stand-in.
package com.google.android.gms.maps

import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds

/**
 * newLatLngBounds applies before layout here; the SDK throws IllegalStateException then.
 */
object CameraUpdateFactory {
    /**
     * Takes the point as the SDK's Java method does, without a nullness check at compile time.
     */
    @JvmStatic
    fun newLatLng(latLng: LatLng?): CameraUpdate = CameraUpdate { it.copy(target = latLng!!) }

    /**
     * Centres on the bounds; the padding is ignored and the zoom stays as it is.
     */
    @JvmStatic
    fun newLatLngBounds(bounds: LatLngBounds, @Suppress("UNUSED_PARAMETER") padding: Int): CameraUpdate =
        CameraUpdate { it.copy(target = bounds.center) }
}
