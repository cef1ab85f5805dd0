/*
 * Reacts to a tap on one payment-gateway button by selecting that gateway on the activity and
 * enabling checkout labelled with its title.
 */
package com.renrenex.taxi.common.activities.chargeAccount

import android.view.View
import com.renrenex.taxi.common.R
import com.renrenex.taxi.common.models.PaymentGateway

internal class GatewayButtonClickListener(
    private val gateway: PaymentGateway,
    private val handler: WalletInfoResponseHandler
) : View.OnClickListener {
    /**
     * Does the same steps as the one-gateway branch of WalletInfoResponseHandler.handle.
     */
    override fun onClick(view: View?) {
        val activity = handler.activity
        activity.selectedPayment = gateway
        activity.validateCardInput(activity.selectedPayment!!)
        activity.binding.checkoutButton.isEnabled = true
        activity.binding.checkoutButton.text = activity.getString(
            R.string.checkout_filled,
            gateway.title
        )
    }
}
