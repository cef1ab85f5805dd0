/*
 * Socket request that sends a RequestDTO as one JSON object built from its Moshi serialization.
 */
package com.renrenex.taxi.rider.networking.socket

import com.renrenex.taxi.common.networking.socket.interfaces.SocketRequest
import com.renrenex.taxi.common.utils.Adapters
import com.renrenex.taxi.rider.models.RequestDTO
import org.json.JSONObject

class RequestService(requestDto: RequestDTO) : SocketRequest() {
    init {
        // Moshi gives JSON text; parsing it back makes the parameter a JSONObject, not raw text.
        setParams(arrayOf(JSONObject(Adapters.moshi.adapter(RequestDTO::class.java).toJson(requestDto))))
    }
}
