/*
 * The reply to GetPaymentLink: the payment page's address.
 */
package com.renrenex.taxi.common.networking.socket

data class GetPaymentLinkResult(
    val url: String
)
