package com.renrenex.taxi.common.networking.socket

import com.renrenex.taxi.common.networking.socket.interfaces.SocketRequest

/**
 * Cancels the trip under way; no parameters.
 */
class Cancel : SocketRequest()
