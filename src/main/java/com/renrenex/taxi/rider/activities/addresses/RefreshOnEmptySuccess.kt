/*
 * Finishes the empty-body success case of a delete by reloading the screen's address list on the
 * main dispatcher.
 */
package com.renrenex.taxi.rider.activities.addresses

import com.renrenex.taxi.common.networking.socket.interfaces.EmptyClass
import com.renrenex.taxi.common.networking.socket.interfaces.RemoteResponse
import com.renrenex.taxi.common.networking.socket.interfaces.SocketClientError

internal suspend fun refreshOnEmptySuccess(
    handler: DeleteAddressResultHandler,
    response: RemoteResponse.Success<Any, SocketClientError>,
) {
    // The cast holds because the handler launches this function only after checking that the body
    // is EmptyClass.
    RemoteResponse.createSuccess(response.body as EmptyClass)
    handler.confirmation.listener.handler.activity.refreshAddresses()

}
