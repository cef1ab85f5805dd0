/*
 * A payment gateway as listed in WalletInfoResult's gateways.
 */
package com.renrenex.taxi.common.models

data class PaymentGateway(
    val id: Int,
    val title: String,
    val type: String? = null
)
