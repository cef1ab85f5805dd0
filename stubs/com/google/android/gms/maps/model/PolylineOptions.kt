// Stand-in for the Google Maps SDK's PolylineOptions: a builder holding a line's points, width
// and colour.
package com.google.android.gms.maps.model

class PolylineOptions {
    private val pointList = mutableListOf<LatLng>()

    val points: List<LatLng>
        get() = pointList.toList()

    var width: Float = 10f
        private set
    var color: Int = 0xFF000000.toInt()
        private set

    fun add(vararg points: LatLng): PolylineOptions {
        pointList.addAll(points)
        return this
    }

    fun addAll(points: Iterable<LatLng>): PolylineOptions {
        pointList.addAll(points)
        return this
    }

    fun width(width: Float): PolylineOptions {
        this.width = width
        return this
    }

    fun color(color: Int): PolylineOptions {
        this.color = color
        return this
    }
}
