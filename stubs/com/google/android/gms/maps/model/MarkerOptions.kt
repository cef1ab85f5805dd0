// Stand-in for the Google Maps SDK's MarkerOptions: a builder holding a marker's position and
// icon.
package com.google.android.gms.maps.model

class MarkerOptions {
    var position: LatLng? = null
        private set
    var icon: BitmapDescriptor? = null
        private set

    fun position(position: LatLng): MarkerOptions {
        this.position = position
        return this
    }

    fun icon(icon: BitmapDescriptor?): MarkerOptions {
        this.icon = icon
        return this
    }
}
