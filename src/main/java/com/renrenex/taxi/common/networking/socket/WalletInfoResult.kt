/*
 * The reply to WalletInfo: one item per balance, and the gateways a charge can go through.
 */
package com.renrenex.taxi.common.networking.socket

import com.renrenex.taxi.common.models.PaymentGateway
import com.renrenex.taxi.common.models.WalletItem

data class WalletInfoResult(
    val wallet: List<WalletItem>,
    val gateways: List<PaymentGateway>
)
