/*
 * Finishes the server-error case of a delete by reloading the address list.
 */
package com.renrenex.taxi.rider.activities.addresses

import com.renrenex.taxi.common.networking.socket.interfaces.RemoteError
import com.renrenex.taxi.common.networking.socket.interfaces.RemoteResponse

internal suspend fun refreshOnRemoteError(handler: DeleteAddressResultHandler, error: RemoteError?) {
    // A null error throws here, so the reload does not happen.
    RemoteResponse.createError(error!!)
    handler.confirmation.listener.handler.activity.refreshAddresses()

}
