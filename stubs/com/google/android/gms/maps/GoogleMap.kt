// Stand-in for the Google Maps SDK's map (a renderer that needs Google Play services, which these
// machines lack): keeps the camera, markers and lines in memory and draws nothing.
package com.google.android.gms.maps

import android.os.Handler
import android.os.Looper
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions

class GoogleMap {
    /**
     * Backs the markers list, which the SDK's GoogleMap does not offer.
     */
    private val markerList = mutableListOf<Marker>()
    private val polylineList = mutableListOf<Polyline>()
    private var idleListener: OnCameraIdleListener? = null

    var cameraPosition: CameraPosition = CameraPosition(LatLng(0.0, 0.0), 15f)
        private set

    var paddingLeft: Int = 0
        private set
    var paddingTop: Int = 0
        private set
    var paddingRight: Int = 0
        private set
    var paddingBottom: Int = 0
        private set

    /** What is on the map now. */
    val markers: List<Marker>
        get() = markerList.toList()

    /** What is on the map now. */
    val polylines: List<Polyline>
        get() = polylineList.toList()

    fun moveCamera(update: CameraUpdate) {
        cameraPosition = update.apply(cameraPosition)
        postCameraIdle()
    }

    /** There is no animation: the camera jumps at once, as with [moveCamera]. */
    fun animateCamera(update: CameraUpdate) {
        moveCamera(update)
    }

    fun setOnCameraIdleListener(listener: OnCameraIdleListener?) {
        idleListener = listener
    }

    fun addMarker(options: MarkerOptions): Marker {
        val position = requireNotNull(options.position) { "Marker position is not set" }
        val marker = Marker(this, position, options.icon)
        markerList.add(marker)
        return marker
    }

    fun addPolyline(options: PolylineOptions): Polyline {
        // Keeps only the points: width and colour from the options are dropped, while the SDK's
        // Polyline keeps them.
        val polyline = Polyline(this, options.points)
        polylineList.add(polyline)
        return polyline
    }

    fun setPadding(left: Int, top: Int, right: Int, bottom: Int) {
        paddingLeft = left
        paddingTop = top
        paddingRight = right
        paddingBottom = bottom
    }

    fun clear() {
        markerList.clear()
        polylineList.clear()
    }

    internal fun removeMarker(marker: Marker) {
        markerList.remove(marker)
    }

    internal fun removePolyline(polyline: Polyline) {
        polylineList.remove(polyline)
    }

    private fun postCameraIdle() {
        val listener = idleListener ?: return
        Handler(Looper.getMainLooper()).post { listener.onCameraIdle() }
    }

    fun interface OnCameraIdleListener {
        fun onCameraIdle()
    }
}
