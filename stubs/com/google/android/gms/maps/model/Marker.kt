// Stand-in for the Google Maps SDK's Marker: a marker kept in a GoogleMap's memory; nothing is
// drawn.
package com.google.android.gms.maps.model

import com.google.android.gms.maps.GoogleMap

class Marker internal constructor(
    private val map: GoogleMap,
    val position: LatLng,
    val icon: BitmapDescriptor?,
) {
    fun remove() {
        map.removeMarker(this)
    }
}
