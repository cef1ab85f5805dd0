/*
 * Packs the three arguments as positional parameters in the order gateway id, amount, currency,
 * and they are emitted in that order.
 */
package com.renrenex.taxi.common.networking.socket

import com.renrenex.taxi.common.networking.socket.interfaces.SocketRequest

/**
 * Asks for the page that pays amount in currency through the gateway, answered by a
 * GetPaymentLinkResult.
 */
class GetPaymentLink(gatewayId: Int, amount: Double, currency: String) : SocketRequest() {
    init {
        setParams(arrayOf(gatewayId, amount, currency))
    }
}
