package com.renrenex.taxi.common.activities.chargeAccount

import android.view.View

import com.renrenex.taxi.common.R
import com.renrenex.taxi.common.models.PaymentGateway

internal class ChargeAccountGatewayClickListener(private val gw: PaymentGateway,private val outer:ChargeAccountGatewayHolder):View.OnClickListener {
    override fun onClick(view: View?) {
        // The choice is stored first because validateCardInput is passed the stored value.
        outer.outer.outer.selectedPayment = gw
        outer.outer.outer.validateCardInput(outer.outer.outer.selectedPayment!!)
        // Checkout becomes available only after a gateway is picked. Its label names that
        // gateway's title.
        outer.outer.outer.binding.checkoutButton.isEnabled = true
        outer.outer.outer.binding.checkoutButton.setText(
            outer.outer.outer.getString(
                R.string.checkout_filled, gw.title)
        )
    }

}
