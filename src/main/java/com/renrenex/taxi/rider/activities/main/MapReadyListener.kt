/*
 * Hands the ready map to MainActivity through mMap, then listens for the camera coming to rest, so
 * that work only starts once the map exists.
 */
package com.renrenex.taxi.rider.activities.main

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback

/**
 * Takes the map once it is ready and follows its camera.
 */
class MapReadyListener(val activity: MainActivity) : OnMapReadyCallback {
    override fun onMapReady(googleMap: GoogleMap) {
        activity.mMap = googleMap
        googleMap.setOnCameraIdleListener(MapReadyCameraIdleListener(activity, googleMap))
    }
}
