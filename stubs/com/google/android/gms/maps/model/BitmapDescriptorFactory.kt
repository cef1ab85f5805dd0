// Stand-in for the Google Maps SDK's BitmapDescriptorFactory: wraps a drawable resource id.
package com.google.android.gms.maps.model

object BitmapDescriptorFactory {
    @JvmStatic
    fun fromResource(resourceId: Int): BitmapDescriptor = BitmapDescriptor(resourceId)
}
