/*
 * Socket request with an empty body and no parameters of its own.
 */
package com.renrenex.taxi.rider.networking.socket

import com.renrenex.taxi.common.networking.socket.interfaces.SocketRequest

class GetCoupons : SocketRequest() {

}
