// Stand-in for the Google Maps SDK's LatLngBounds: a latitude/longitude box (no wrapping across
// the 180th meridian).
package com.google.android.gms.maps.model

class LatLngBounds(val southwest: LatLng, val northeast: LatLng) {
    val center: LatLng
        get() = LatLng(
            (southwest.latitude + northeast.latitude) / 2,
            (southwest.longitude + northeast.longitude) / 2,
        )

    class Builder {
        private var south = Double.POSITIVE_INFINITY
        private var north = Double.NEGATIVE_INFINITY
        private var west = Double.POSITIVE_INFINITY
        private var east = Double.NEGATIVE_INFINITY

        fun include(point: LatLng): Builder {
            south = minOf(south, point.latitude)
            north = maxOf(north, point.latitude)
            // Plain min/max longitude; the SDK may instead pick a narrower box crossing the 180th
            // meridian.
            west = minOf(west, point.longitude)
            east = maxOf(east, point.longitude)
            return this
        }

        fun build(): LatLngBounds {
            check(south <= north) { "No points included" }
            return LatLngBounds(LatLng(south, west), LatLng(north, east))
        }
    }
}
