package com.renrenex.taxi.rider.networking.socket

import com.renrenex.taxi.common.networking.socket.interfaces.SocketRequest

/**
 * Sends no parameters, because setParams is never called here.
 */
class GetPromotions : SocketRequest() {

}
