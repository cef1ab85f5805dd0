/*
 * Socket request that packs a list of LatLng points, in their given order, into one JSON array
 * passed as its sole parameter.
 */
package com.renrenex.taxi.rider.networking.socket

import com.google.android.gms.maps.model.LatLng
import com.renrenex.taxi.common.networking.socket.interfaces.SocketRequest
import org.json.JSONArray
import org.json.JSONObject

class CalculateFare(locations: List<LatLng>) : SocketRequest() {
    init {
        val latLonArray = JSONArray()
        // Each point is sent as x = longitude, y = latitude
        locations.forEach {
            // For example, LatLng(40.7, -74.0) becomes {"x":-74.0,"y":40.7}; an empty list still
            // sends an empty array.
            val latLong = JSONObject()
            latLong.put("x", it.longitude)
            latLong.put("y", it.latitude)
            latLonArray.put(latLong)
        }
        setParams(arrayOf(latLonArray))
    }
}
