/*
 * Handles a successful refresh of the current request by storing its request and driver location
 * on the activity and redrawing, or by closing the activity on an Error result.
 */
package com.renrenex.taxi.rider.activities.travel

import com.renrenex.taxi.common.networking.socket.CurrentRequestResult
import com.renrenex.taxi.common.networking.socket.interfaces.RemoteResponse

internal suspend fun TravelActivity.handleRequestRefreshSuccess(result: RemoteResponse<*, *>) {
    // Both casts throw ClassCastException if result is not a Success or its body is not a
    // CurrentRequestResult.
    val body = (result as RemoteResponse.Success<*, *>).body as CurrentRequestResult
    when (val loadResult = RemoteResponse.createSuccess(body)) {
        is RemoteResponse.Success -> {
            travel = loadResult.body.request
            driverLocation = loadResult.body.driverLocation
            refreshPage()
        }
        is RemoteResponse.Error -> finish()
    }
}
