/*
 * Fills the charge-account screen from a wallet-info reply. It closes the screen when there is no
 * gateway, or when there are no wallet entries and no currency extra was passed. Otherwise it
 * fills a balance dropdown with wallet entries, each formatted in its own currency. With several
 * gateways it adds one text button per gateway, each wired to a PaymentGatewayClickListener; with
 * exactly one it selects that gateway directly. A "currency" intent extra then fixes the amount
 * and currency and locks the dropdown, and the activity's paymentGateways, walletItems, currency
 * and selectedPayment fields carry the outcome.
 */
package com.renrenex.taxi.common.activities.chargeAccount

import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import androidx.appcompat.view.ContextThemeWrapper
import com.google.android.material.button.MaterialButton
import com.renrenex.taxi.common.R
import com.renrenex.taxi.common.interfaces.AlertDialogEvent
import com.renrenex.taxi.common.networking.socket.WalletInfoResult
import com.renrenex.taxi.common.networking.socket.interfaces.RemoteResponse
import com.renrenex.taxi.common.utils.AlertDialogBuilder
import java.text.NumberFormat
import java.util.Currency

/**
 * The cast runs before wrapping, so data that is null or of another type throws here.
 */
fun ChargeAccountActivity.handleWalletInfo(data: Any?) {
    when (val response = RemoteResponse.createSuccess(data as WalletInfoResult)) {
        is RemoteResponse.Success -> {

            binding.setLoadingMode(false)

            // Nothing can be charged without a gateway, so any answer to this dialog finishes the
            // activity.
            if (response.body.gateways.size < 1) {
                AlertDialogBuilder.show(
                    this,
                    "No Gateway available.",
                    AlertDialogBuilder.DialogButton.OK,
                    object : AlertDialogEvent {
                        override fun onAnswerDialog(result: AlertDialogBuilder.DialogResult) {
                            finish()
                        }
                    })
            } else {
                if (response.body.wallet.size < 1) {
                    binding.setEmptyBalance(true)
                    // An empty wallet only ends the screen when no currency was passed in. With a
                    // currency, setup goes on with the empty-balance flag set, and this return
                    // skips all later setup.
                    if (intent.getStringExtra("currency") == null) {
                        AlertDialogBuilder.show(
                            this,
                            getString(R.string.message_wallet_trip_record_empty),
                            AlertDialogBuilder.DialogButton.OK,
                            object : AlertDialogEvent {
                                override fun onAnswerDialog(result: AlertDialogBuilder.DialogResult) {
                                    finish()
                                }
                            })
                        return
                    }
                }
                paymentGateways = response.body.gateways
                // walletItems and walletItemNames share this sorted order, so a dropdown position
                // indexes both lists.
                walletItems = response.body.wallet.sortedWith(WalletItemComparator())
                val walletItemNames = walletItems.map {
                    // Each item gets its own formatter in the device locale with that item's
                    // currency, so 12.5 in USD reads $12.50 under a US locale; a null currency
                    // throws.
                    val format = NumberFormat.getCurrencyInstance()
                    format.currency = Currency.getInstance(it.currency!!)
                    format.format(it.amount)
                }
                val adapter = ArrayAdapter(
                    this,
                    android.R.layout.simple_dropdown_item_1line,
                    walletItemNames
                )
                binding.balanceAutocomplete.setAdapter(adapter)
                binding.balanceAutocomplete.setOnItemClickListener(object :
                    AdapterView.OnItemClickListener {
                    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                        // A picked row sets the activity currency from the wallet item at the same
                        // position.
                        currency = walletItems[position].currency
                    }
                })
                // The first sorted entry is preselected. An empty wallet only gets this far with a
                // currency extra, and then the dropdown is hidden.
                if (response.body.wallet.isNotEmpty()) {
                    binding.balanceAutocomplete.setText(walletItemNames[0], false)
                    currency = walletItems[0].currency
                } else
                    binding.balanceAutocomplete.visibility = View.GONE

                if (response.body.gateways.size > 1) {
                    for (gateway in response.body.gateways) {
                        val btnPayment = MaterialButton(
                            ContextThemeWrapper(
                                this,
                                R.style.Widget_MaterialComponents_Button_TextButton
                            )
                        )
                        btnPayment.id = gateway.id
                        btnPayment.text = gateway.title

                        val params = LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                        )
                        // setMargins takes pixels, so this is an 8-pixel right gap, not 8dp.
                        params.setMargins(0, 0, 8, 0)
                        params.weight = 1f


                        btnPayment.layoutParams = params

                        btnPayment.setOnClickListener(
                            PaymentGatewayClickListener(
                                gateway, this
                            )
                        )
                        binding.layoutMethods.addView(btnPayment)
                    }
                } else if (response.body.gateways.size == 1) {
                    // A single gateway needs no choice, so it is applied as a click on its button
                    // would apply it, and the method picker is hidden.
                    selectedPayment = response.body.gateways[0]
                    validateCardInput(selectedPayment!!)

                    binding.checkoutButton.isEnabled = true
                    binding.checkoutButton.text =
                        getString(R.string.checkout_filled, selectedPayment!!.title)

                    binding.paymentToggleLayout.visibility = View.GONE
                    binding.titleMethod.visibility = View.GONE
                }

                if (intent.getStringExtra("currency") != null) {
                    // A missing amount extra falls back to 0.0, and tripFee and the amount field
                    // always get the same value.
                    tripFee = intent.getDoubleExtra("defaultAmount", 0.0)
                    binding.textAmount.setText(intent.getDoubleExtra("defaultAmount", 0.0).toString())
                    currency = intent.getStringExtra("currency")
                    // Locked so the passed currency cannot be swapped for another wallet entry.
                    binding.balanceAutocomplete.isEnabled = false
                    // indexOfFirst gives -1 when no wallet item has that currency; 0 is the first item.
                    val index: Int = walletItems.indexOfFirst { it.currency == currency }
                    // Without a matching wallet entry, the empty-balance flag is set while
                    // currency keeps the passed value.
                    if (index >= 0)
                        binding.balanceAutocomplete.setText(walletItemNames[index], false)
                    else {
                        binding.setEmptyBalance(true)

                    }
                }
            }
        }
        is RemoteResponse.Error -> {
            // Any remote error is shown and then the screen closes.
            response.error.showAlert(this)
            finish()
        }
    }
}
