/*
 * Sends a named event with optional positional params and reports the reply through
 * completionHandler.
 */
package com.renrenex.taxi.common.networking.socket.interfaces

interface NetworkDispatcher {
    fun dispatch(
        event: String,
        params: Array<Any>?,
        completionHandler: (RemoteResponse<Any, SocketClientError>) -> Unit
    )
}
