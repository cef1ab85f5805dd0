// Stand-in for the Google Maps SDK's CameraPosition: where the map looks and how far it is zoomed.
package com.google.android.gms.maps.model

data class CameraPosition(val target: LatLng, val zoom: Float)
