// Stand-in for the Google Maps SDK's Polyline: a line kept in a GoogleMap's memory; nothing is
// drawn.
package com.google.android.gms.maps.model

import com.google.android.gms.maps.GoogleMap

class Polyline internal constructor(private val map: GoogleMap, val points: List<LatLng>) {
    fun remove() {
        map.removePolyline(this)
    }
}
