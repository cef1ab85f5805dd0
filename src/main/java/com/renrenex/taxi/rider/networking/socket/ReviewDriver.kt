/*
 * Socket request that serializes a Review with Moshi and passes the result as one JSONObject
 * parameter.
 */
package com.renrenex.taxi.rider.networking.socket

import com.renrenex.taxi.common.models.Review
import com.renrenex.taxi.common.networking.socket.interfaces.SocketRequest
import com.renrenex.taxi.common.utils.Adapters
import org.json.JSONObject

class ReviewDriver(review: Review) : SocketRequest() {
    init {
        // A Moshi JSON string that does not parse as an object makes JSONObject throw here.
        setParams(arrayOf(JSONObject(Adapters.moshi.adapter(Review::class.java).toJson(review))))
    }
}
