/*
 * Parameterless socket request; it declares no fields, methods or params.
 */
package com.renrenex.taxi.rider.networking.socket

import com.renrenex.taxi.common.networking.socket.interfaces.SocketRequest

class GetAddresses : SocketRequest() {

}
