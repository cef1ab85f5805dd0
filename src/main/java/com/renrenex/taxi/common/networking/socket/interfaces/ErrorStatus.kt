/*
 * Kinds of RemoteError. Server statuses decode by exact constant name.
 */
package com.renrenex.taxi.common.networking.socket.interfaces

enum class ErrorStatus {
    // Made by the app
    Networking,
    FailedEncoding,

    // Sent by the server
    NotFound,
    InvalidArgument,
    Unauthorized
}
