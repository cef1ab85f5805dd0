/*
 * Fills the charge-account screen from a wallet-info result. handle stores the result's gateways
 * and sorted wallet entries on the activity and builds a currency-formatted balance dropdown. It
 * then either adds one button per gateway or preselects the only gateway. If the intent carries a
 * currency extra, the intent's amount and currency then override the dropdown default and lock it.
 * With no gateways, or with an empty wallet and no currency extra, an alert is shown and its
 * callback finishes the activity.
 */
package com.renrenex.taxi.common.activities.chargeAccount

import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import androidx.appcompat.view.ContextThemeWrapper
import com.google.android.material.button.MaterialButton
import com.renrenex.taxi.common.R
import com.renrenex.taxi.common.networking.socket.WalletInfoResult
import com.renrenex.taxi.common.networking.socket.interfaces.RemoteResponse
import com.renrenex.taxi.common.utils.AlertDialogBuilder
import java.text.NumberFormat
import java.util.Currency

internal class WalletInfoResponseHandler(
    internal val activity: ChargeAccountActivity,
    private val response: RemoteResponse<*, *>
) {
    fun handle() {
        // The response is treated as a success with a WalletInfoResult body and rewrapped, so the
        // branches below see a typed body.
        when (val walletInfoResponse = RemoteResponse.createSuccess((response as RemoteResponse.Success<*, *>).body as WalletInfoResult)) {
            is RemoteResponse.Success -> {
                activity.binding.loadingMode = false
                // With zero gateways nothing can be paid with, so setup stops and the alert's
                // callback closes the screen.
                if (walletInfoResponse.body.gateways.count() < 1) {
                    AlertDialogBuilder.show(
                        activity,
                        "No Gateway available.",
                        AlertDialogBuilder.DialogButton.OK
                    ) {
                        activity.finish()
                    }
                } else {
                    // An empty wallet stops setup only when no currency was passed in. With a
                    // currency extra, setup continues so the caller's amount can still be charged.
                    if (walletInfoResponse.body.wallet.count() < 1) {
                        activity.binding.emptyBalance = true
                        if (activity.intent.getStringExtra("currency") == null) {
                            AlertDialogBuilder.show(
                                activity,
                                activity.getString(R.string.message_wallet_trip_record_empty),
                                AlertDialogBuilder.DialogButton.OK
                            ) {
                                activity.finish()
                            }
                            return
                        }
                    }

                    activity.paymentGateways = walletInfoResponse.body.gateways
                    // The list is sorted before mapping so that adapter positions, the index-0
                    // default and the currency search below all use one order.
                    activity.walletItems = walletInfoResponse.body.wallet.sortedWith(
                        activity.WalletItemComparator()
                    )

                    val adapterData = activity.walletItems.map {
                        // Each amount is formatted in the default locale with its own currency,
                        // e.g. "USD" and 12.5 give "$12.50" in a US locale. A null or unknown code
                        // throws here.
                        NumberFormat.getCurrencyInstance().apply {
                            currency = Currency.getInstance(it.currency!!)
                        }.format(it.amount)
                    }
                    val adapter = ArrayAdapter(
                        activity,
                        android.R.layout.simple_dropdown_item_1line,
                        adapterData
                    )

                    activity.binding.balanceAutocomplete.setAdapter(adapter)
                    // position indexes walletItems directly because adapterData was built from it
                    // in the same order.
                    activity.binding.balanceAutocomplete.onItemClickListener =
                        AdapterView.OnItemClickListener { _, _, position, _ ->
                            activity.currency = activity.walletItems[position].currency
                        }

                    // The first sorted entry becomes the default selection. With no entries, the
                    // dropdown is hidden.
                    if (walletInfoResponse.body.wallet.isNotEmpty()) {
                        activity.binding.balanceAutocomplete.setText(adapterData[0], false)
                        activity.currency = activity.walletItems[0].currency
                    } else {
                        activity.binding.balanceAutocomplete.visibility = View.GONE
                    }

                    // With more than one gateway the user must choose, so a button is added for
                    // each gateway and only a tap enables checkout.
                    if (walletInfoResponse.body.gateways.count() > 1) {
                        for (gateway in walletInfoResponse.body.gateways) {
                            val button = MaterialButton(ContextThemeWrapper(activity, R.style.Widget_MaterialComponents_Button_TextButton))
                            button.apply {
                                id = gateway.id
                                text = gateway.title
                                val params = LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.WRAP_CONTENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT
                                ).apply {
                                    // setMargins takes pixels, so this is an 8px right gap. Weight
                                    // 1f gives every button an equal share of leftover space.
                                    setMargins(0, 0, 8, 0)
                                    weight = 1f
                                }
                                layoutParams = params
                                setOnClickListener(GatewayButtonClickListener(gateway, this@WalletInfoResponseHandler))
                            }
                            activity.binding.layoutMethods.addView(button)
                        }
                    } else if (walletInfoResponse.body.gateways.count() == 1) {
                        // With exactly one gateway it is selected at once and the choice controls
                        // are hidden.
                        activity.selectedPayment = walletInfoResponse.body.gateways[0]
                        activity.validateCardInput(activity.selectedPayment!!)
                        activity.binding.checkoutButton.isEnabled = true
                        activity.binding.checkoutButton.text = activity.getString(
                            R.string.checkout_filled,
                            activity.selectedPayment!!.title
                        )
                        activity.binding.paymentToggleLayout.visibility = View.GONE
                        activity.binding.titleMethod.visibility = View.GONE
                    }

                    // This runs after the index-0 default and overrides it. The amount comes from
                    // defaultAmount, which is 0.0 if missing, and the dropdown is locked.
                    if (activity.intent.getStringExtra("currency") != null) {
                        activity.tripFee = activity.intent.getDoubleExtra("defaultAmount", 0.0)
                        activity.binding.textAmount.setText(activity.intent.getDoubleExtra("defaultAmount", 0.0).toString())
                        activity.currency = activity.intent.getStringExtra("currency")
                        activity.binding.balanceAutocomplete.isEnabled = false
                        // Finds the wallet entry in the passed currency, e.g. sorted [EUR, USD]
                        // with "USD" gives 1 and shows adapterData[1]. No match (-1) marks the
                        // balance as empty.
                        val selectAmount = activity.walletItems.indexOfFirst { it.currency == activity.currency }
                        if (selectAmount >= 0) {
                            activity.binding.balanceAutocomplete.setText(adapterData[selectAmount], false)
                        } else {
                            activity.binding.emptyBalance = true
                        }
                    }
                }
            }
            is RemoteResponse.Error -> {
                walletInfoResponse.error.showAlert(activity)
                activity.finish()
            }
        }
    }

}
