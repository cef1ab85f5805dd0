/*
 * Makes one payment gateway the activity's selection when its button is tapped: it stores the
 * gateway, runs validateCardInput for it, enables checkout and puts the gateway title on that
 * button.
 */
package com.renrenex.taxi.common.activities.chargeAccount

import android.view.View
import com.renrenex.taxi.common.R
import com.renrenex.taxi.common.models.PaymentGateway

class PaymentGatewayClickListener(
    private val paymentGateway: PaymentGateway,
    private val activity: ChargeAccountActivity
) : View.OnClickListener {
    override fun onClick(view: View?) {
        activity.selectedPayment = paymentGateway
        activity.validateCardInput(activity.selectedPayment!!)
        activity.binding.checkoutButton.isEnabled = true
        activity.binding.checkoutButton.text = activity.getString(
            R.string.checkout_filled,
            paymentGateway.title
        )
    }
}
