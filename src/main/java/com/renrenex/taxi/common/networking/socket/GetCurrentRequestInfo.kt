package com.renrenex.taxi.common.networking.socket

import com.renrenex.taxi.common.networking.socket.interfaces.SocketRequest

/**
 * Asks for the rider's current request, answered by a CurrentRequestResult or, when there is
 * none, a NotFound error.
 */
class GetCurrentRequestInfo : SocketRequest()
