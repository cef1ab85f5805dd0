/*
 * Provides the single Moshi instance used for all JSON encoding and decoding.
 */
package com.renrenex.taxi.common.utils

import com.google.android.gms.maps.model.LatLng
import com.squareup.moshi.FromJson
import com.squareup.moshi.Moshi
import com.squareup.moshi.ToJson
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

object Adapters {
    /**
     * A point travels as {"x": longitude, "y": latitude}.
     */
    class Point(val x: Double, val y: Double)

    private object LatLngAdapter {
        @ToJson
        fun toJson(latLng: LatLng) = Point(latLng.longitude, latLng.latitude)

        @FromJson
        fun fromJson(point: Point) = LatLng(point.y, point.x)
    }

    /**
     * Added before the reflective factory, so LatLng goes through LatLngAdapter instead of
     * reflection.
     */
    val moshi: Moshi = Moshi.Builder()
        .add(LatLngAdapter)
        .add(KotlinJsonAdapterFactory())
        .build()
}
