/*
 * Makes a payment-gateway row selectable: a click records the gateway on ChargeAccountActivity,
 * validates card input for it, and enables a checkout button labelled with its title.
 */
package com.renrenex.taxi.common.activities.chargeAccount

import android.view.View

import com.renrenex.taxi.common.R
import com.renrenex.taxi.common.models.PaymentGateway

internal class ChargeAccountGatewayClickListener(private val gw: PaymentGateway,private val activity: ChargeAccountActivity):View.OnClickListener {
    override fun onClick(view: View?) {
        // Stored first because validateCardInput receives it back through selectedPayment.
        activity.selectedPayment = gw
        activity.validateCardInput(activity.selectedPayment!!)
        activity.binding.checkoutButton.isEnabled = true
        activity.binding.checkoutButton.setText(
            activity.getString(
                R.string.checkout_filled, gw.title)
        )
    }

}
