/*
 * Socket request that turns an Address into a JSONObject via its Moshi adapter and sends it as the
 * sole parameter.
 */
package com.renrenex.taxi.rider.networking.socket

import com.renrenex.taxi.common.models.Address
import com.renrenex.taxi.common.networking.socket.interfaces.SocketRequest
import com.renrenex.taxi.common.utils.Adapters
import org.json.JSONObject

class UpsertAddress(address: Address) : SocketRequest() {
    init {
        // Moshi writes the text, which JSONObject then parses.
        setParams(arrayOf(JSONObject(Adapters.moshi.adapter(Address::class.java).toJson(address))))
    }
}
