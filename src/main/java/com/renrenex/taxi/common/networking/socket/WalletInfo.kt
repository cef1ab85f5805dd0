package com.renrenex.taxi.common.networking.socket

import com.renrenex.taxi.common.networking.socket.interfaces.SocketRequest

/**
 * Asks for the wallet's balances and the payment gateways, answered by a WalletInfoResult.
 */
class WalletInfo : SocketRequest()
