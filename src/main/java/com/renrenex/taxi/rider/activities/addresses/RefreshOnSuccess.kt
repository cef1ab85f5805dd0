package com.renrenex.taxi.rider.activities.addresses

import com.renrenex.taxi.common.networking.socket.interfaces.RemoteResponse

internal suspend fun refreshOnSuccess(
    outer: DeleteAddressResultHandler,
    item: Any?,
) {
    // Expects a non-null item, then reloads through five hops.
    RemoteResponse.createSuccess(item!!)
    outer.outer.outer.outer.outer.refreshAddresses()

}
