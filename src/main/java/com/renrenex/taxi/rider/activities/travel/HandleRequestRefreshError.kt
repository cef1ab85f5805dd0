/*
 * Handles a failed refresh of the current request by wrapping the error as a response, then either
 * redrawing the travel page or closing the activity.
 */
package com.renrenex.taxi.rider.activities.travel

import com.renrenex.taxi.common.networking.socket.CurrentRequestResult
import com.renrenex.taxi.common.networking.socket.interfaces.RemoteError
import com.renrenex.taxi.common.networking.socket.interfaces.RemoteResponse

internal suspend fun TravelActivity.handleRequestRefreshError(error: RemoteError?) {
    // A null error throws here, because the non-null assertion runs before the wrap.
    val loadResult: RemoteResponse<CurrentRequestResult, RemoteError> = RemoteResponse.createError(error!!)
    when (loadResult) {
        is RemoteResponse.Success -> {
            travel = loadResult.body.request
            driverLocation = loadResult.body.driverLocation
            refreshPage()
        }
        is RemoteResponse.Error -> finish()
    }
}
