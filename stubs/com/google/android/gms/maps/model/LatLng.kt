// Stand-in for the Google Maps SDK's LatLng: a plain geographic point in degrees.
package com.google.android.gms.maps.model

/**
 * No clamping or wrapping here; the SDK clamps latitude to -90..90 and wraps longitude into
 * -180..180.
 */
data class LatLng(val latitude: Double, val longitude: Double)
