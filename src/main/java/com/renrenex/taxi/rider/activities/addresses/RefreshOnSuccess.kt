package com.renrenex.taxi.rider.activities.addresses

import com.renrenex.taxi.common.networking.socket.interfaces.RemoteResponse

internal suspend fun refreshOnSuccess(
    handler: DeleteAddressResultHandler,
    item: Any?,
) {
    // Expects a non-null item, then reloads the list.
    RemoteResponse.createSuccess(item!!)
    handler.confirmation.listener.handler.activity.refreshAddresses()

}
