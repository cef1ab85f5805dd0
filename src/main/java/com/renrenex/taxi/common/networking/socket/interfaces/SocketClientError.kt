package com.renrenex.taxi.common.networking.socket.interfaces

/**
 * A failure on the way to or from the server: a RemoteError whose status is Networking.
 */
typealias SocketClientError = RemoteError
