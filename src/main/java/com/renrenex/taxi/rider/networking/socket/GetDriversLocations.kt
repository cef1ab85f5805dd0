/*
 * Socket request carrying one map point, encoded as an x/y JSON object, as its only parameter.
 */
package com.renrenex.taxi.rider.networking.socket

import com.google.android.gms.maps.model.LatLng
import com.renrenex.taxi.common.networking.socket.interfaces.SocketRequest
import org.json.JSONObject

class GetDriversLocations(location: LatLng) : SocketRequest() {
    init {
        // Point is sent as x = longitude, y = latitude
        val jObj = JSONObject()
        jObj.put("x", location.longitude)
        jObj.put("y", location.latitude)
        // Unlike CalculateFare, the point is sent bare, not wrapped in a JSON array.
        setParams(arrayOf(jObj))
    }
}
