/*
 * Socket request sending the given Rider, converted through Moshi into a JSONObject, as its single
 * parameter.
 */
package com.renrenex.taxi.rider.networking.socket

import com.renrenex.taxi.common.models.Rider
import com.renrenex.taxi.common.networking.socket.interfaces.SocketRequest
import com.renrenex.taxi.common.utils.Adapters
import org.json.JSONObject

class UpdateProfile(user: Rider) : SocketRequest() {
    init {
        // Every Rider field Moshi writes ends up in the object.
        setParams(arrayOf(JSONObject(Adapters.moshi.adapter(Rider::class.java).toJson(user))))
    }
}
