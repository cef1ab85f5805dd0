/*
 * Funnels each way a save-place reply can end into one RemoteResponse and passes it to
 * showSaveResult, which either reloads the list through the handler's activity or shows the
 * error's alert. Each entry point needs only the handler, plus the body or error it carries.
 */
package com.renrenex.taxi.rider.activities.addresses

import com.renrenex.taxi.common.networking.socket.interfaces.EmptyClass
import com.renrenex.taxi.common.networking.socket.interfaces.ErrorStatus
import com.renrenex.taxi.common.networking.socket.interfaces.RemoteError
import com.renrenex.taxi.common.networking.socket.interfaces.RemoteResponse
import com.renrenex.taxi.common.networking.socket.interfaces.SocketClientError

/**
 * The outcomes of saving a place: a success reloads the list, an error shows its alert.
 */
internal fun saveEmptyBody(handler: SaveButtonResponseHandler, response: RemoteResponse.Success<Any, SocketClientError>) =
    showSaveResult(handler, RemoteResponse.createSuccess(response.body as EmptyClass))

/**
 * The given error is passed on as it is, so its own status is what the alert shows.
 */
internal fun saveRemoteError(handler: SaveButtonResponseHandler, error: RemoteError) =
    showSaveResult(handler, RemoteResponse.createError(error))

internal fun saveDecodedBody(handler: SaveButtonResponseHandler, body: EmptyClass) =
    showSaveResult(handler, RemoteResponse.createSuccess(body))

/**
 * A body that could not be decoded becomes a FailedEncoding error, the same outcome
 * saveUnknownBody gives.
 */
internal fun saveDecodeFailure(handler: SaveButtonResponseHandler) =
    showSaveResult(handler, RemoteResponse.createError(RemoteError(ErrorStatus.FailedEncoding)))

internal fun saveUnknownBody(handler: SaveButtonResponseHandler) =
    showSaveResult(handler, RemoteResponse.createError(RemoteError(ErrorStatus.FailedEncoding)))

/**
 * The body of a success is not read; a success only triggers refreshAddresses on the handler's
 * activity.
 */
private fun showSaveResult(handler: SaveButtonResponseHandler, result: RemoteResponse<EmptyClass, RemoteError>) {
    when (result) {
        is RemoteResponse.Success -> handler.activity.refreshAddresses()
        is RemoteResponse.Error -> result.error.showAlert(handler.activity)
    }
}
