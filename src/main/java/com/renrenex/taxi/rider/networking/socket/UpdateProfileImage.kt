/*
 * Socket request passing the given byte array unchanged as its single parameter.
 */
package com.renrenex.taxi.rider.networking.socket

import com.renrenex.taxi.common.networking.socket.interfaces.SocketRequest

class UpdateProfileImage(data: ByteArray) : SocketRequest() {
    init {
        setParams(arrayOf(data))
    }
}
