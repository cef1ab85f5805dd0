/*
 * Fits the map camera around a set of points, moving it at once or animating.
 */
package com.renrenex.taxi.common.location

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds

object MapHelper {
    /**
     * Moves the camera so that every point shows.
     */
    fun centerLatLngsInMap(map: GoogleMap, points: List<LatLng>, animate: Boolean) {
        // LatLngBounds.Builder.build throws when no point was included, so an empty list leaves
        // the camera where it is.
        if (points.isEmpty()) return
        val bounds = LatLngBounds.Builder()
        points.forEach { bounds.include(it) }
        // Keeps 100 pixels between the bounds and the map's edges.
        val update = CameraUpdateFactory.newLatLngBounds(bounds.build(), 100)
        if (animate) map.animateCamera(update) else map.moveCamera(update)
    }
}
