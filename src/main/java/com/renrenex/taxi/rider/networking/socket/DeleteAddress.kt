/*
 * Socket request passing the given integer id as its only parameter.
 */
package com.renrenex.taxi.rider.networking.socket

import com.renrenex.taxi.common.networking.socket.interfaces.SocketRequest

class DeleteAddress(id: Int) : SocketRequest() {
    init {
        setParams(arrayOf(id))
    }
}
