/*
 * Socket request that adds nothing to SocketRequest and sets no parameters.
 */
package com.renrenex.taxi.rider.networking.socket

import com.renrenex.taxi.common.networking.socket.interfaces.SocketRequest

class EnableVerification : SocketRequest() {

}
