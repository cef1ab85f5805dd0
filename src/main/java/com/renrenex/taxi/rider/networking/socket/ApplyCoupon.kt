/*
 * Socket request that passes the given code string as its single parameter.
 */
package com.renrenex.taxi.rider.networking.socket

import com.renrenex.taxi.common.networking.socket.interfaces.SocketRequest

class ApplyCoupon(code: String) : SocketRequest() {
    init {
        setParams(arrayOf(code))
    }
}
