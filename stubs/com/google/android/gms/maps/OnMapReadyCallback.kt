// Stand-in for the Google Maps SDK's OnMapReadyCallback: told when a map can be used.
package com.google.android.gms.maps

fun interface OnMapReadyCallback {
    fun onMapReady(googleMap: GoogleMap)
}
