/*
 * One wallet balance in one currency, from WalletInfoResult.
 */
package com.renrenex.taxi.common.models

data class WalletItem(
    val amount: Double,
    val currency: String?
)
