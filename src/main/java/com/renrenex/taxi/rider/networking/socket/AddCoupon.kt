/*
 * Socket request whose only parameter is the given coupon code string.
 */
package com.renrenex.taxi.rider.networking.socket

import com.renrenex.taxi.common.networking.socket.interfaces.SocketRequest

class AddCoupon(code: String) : SocketRequest() {
    init {
        setParams(arrayOf(code))
    }
}
