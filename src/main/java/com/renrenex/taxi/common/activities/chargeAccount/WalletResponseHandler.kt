/*
 * Turns a wallet-info reply into the state and views of ChargeAccountActivity. handle() routes the
 * RemoteError through RemoteResponse.createError. An error shows an alert and closes the screen. A
 * success fills the activity's paymentGateways, walletItems, currency, selectedPayment and tripFee
 * fields and its binding. Gateways decide whether the screen goes on and how a payment method is
 * chosen, while wallet entries feed a currency dropdown. A "currency" intent extra switches to a
 * fixed-amount mode that locks that dropdown.
 */
package com.renrenex.taxi.common.activities.chargeAccount

import android.view.View
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import androidx.appcompat.view.ContextThemeWrapper
import com.google.android.material.button.MaterialButton
import com.renrenex.taxi.common.R
import com.renrenex.taxi.common.interfaces.AlertDialogEvent
import com.renrenex.taxi.common.networking.socket.WalletInfoResult
import com.renrenex.taxi.common.networking.socket.interfaces.RemoteError
import com.renrenex.taxi.common.networking.socket.interfaces.RemoteResponse
import com.renrenex.taxi.common.utils.AlertDialogBuilder
import java.text.NumberFormat
import java.util.Currency

/**
 * Each instance wraps one RemoteError, and handle() writes straight into the activity's fields and
 * views, so it has to run on the main thread.
 */
class WalletResponseHandler(private val activity: ChargeAccountActivity, private val error: RemoteError) {

    fun handle() {
        // The branch depends on what createError builds from the error. A Success body is cast to
        // WalletInfoResult, which throws ClassCastException for any other type.
        when (val response = RemoteResponse.createError(error)) {
            is RemoteResponse.Success -> {
                activity.binding.setLoadingMode(false)
                (response.body as WalletInfoResult).let { body ->
                    if (body.gateways.size < 1) {
                        // With zero gateways nothing can be paid, so pressing OK closes the screen
                        // and no activity field is set.
                        AlertDialogBuilder.show(
                            activity,
                            "No Gateway available.",
                            AlertDialogBuilder.DialogButton.OK,
                            AlertDialogEvent {
                                activity.finish()
                            }
                        )
                    } else {
                        if (body.wallet.size < 1) {
                            activity.binding.setEmptyBalance(true)

                            // An empty wallet ends the screen only when no "currency" extra was
                            // passed. With that extra, the flow goes on in fixed-amount mode
                            // further down.
                            if (activity.intent.getStringExtra("currency") == null) {
                                AlertDialogBuilder.show(
                                    activity,
                                    activity.getString(R.string.message_wallet_trip_record_empty),
                                    AlertDialogBuilder.DialogButton.OK,
                                    AlertDialogEvent {
                                        activity.finish()
                                    }
                                )

                                // Leaving here skips the assignments below, so paymentGateways and
                                // walletItems keep whatever values they held before.
                                return
                            }
                        }

                        activity.paymentGateways = body.gateways
                        // items is built from this sorted list, so dropdown position i matches
                        // walletItems[i], which the click listener and the index lookup below rely
                        // on.
                        activity.walletItems = body.wallet.sortedWith(activity.WalletItemComparator())

                        val items = activity.walletItems.map { item ->
                            NumberFormat.getCurrencyInstance().apply {
                                // A null currency code throws NullPointerException, and a code
                                // Currency does not know throws IllegalArgumentException.
                                // Formatting follows the default locale, so 12.5 with "USD" in a
                                // US locale shows "$12.50".
                                this.currency = Currency.getInstance(item.currency!!)
                            }.format(item.amount)
                        }

                        val customAdapter =
                            ArrayAdapter(
                                activity,
                                android.R.layout.simple_dropdown_item_1line,
                                items
                            )

                        activity.binding.balanceAutocomplete.setAdapter(customAdapter)

                        // position indexes the adapter list, which has the same order as
                        // walletItems.
                        activity.binding.balanceAutocomplete.setOnItemClickListener { parent, view, position, id ->
                            activity.currency = activity.walletItems[position].currency
                        }
                        // The first, sorted-first entry is preselected. Passing false to setText
                        // stops it from filtering, so the dropdown still offers every currency.
                        if (body.wallet.isNotEmpty()) {
                            activity.binding.balanceAutocomplete.setText(items[0], false)
                            activity.currency = activity.walletItems[0].currency
                        } else {
                            // This branch is reached only with the "currency" extra, because an
                            // empty wallet without it already returned.
                            activity.binding.balanceAutocomplete.visibility = View.GONE
                        }

                        // With several gateways, each one gets its own text button in
                        // layoutMethods. The checkout button stays as it was until one of them is
                        // tapped.
                        if (body.gateways.size > 1) {

                            for (item in body.gateways) {
                                val button =
                                    MaterialButton(
                                        ContextThemeWrapper(
                                            activity,
                                            R.style.Widget_MaterialComponents_Button_TextButton
                                        )
                                    ).apply {
                                        // The button id is the gateway id, so two gateways with
                                        // the same id give two views with the same id.
                                        id = item.id
                                        text = item.title
                                        layoutParams =
                                            LinearLayout.LayoutParams(
                                                LinearLayout.LayoutParams.WRAP_CONTENT, // width
                                                LinearLayout.LayoutParams.WRAP_CONTENT
                                            ).apply { // height
                                                // setMargins takes pixels, so the 8 is not scaled
                                                // for screen density.
                                                setMargins(0, 0, 8, 0)
                                                // Weight 1 on every button splits the row width
                                                // evenly among them.
                                                weight = 1.0f
                                            }
                                        setOnClickListener {
                                            activity.selectedPayment = item
                                            activity.validateCardInput(item)

                                            activity.binding.checkoutButton.isEnabled = true
                                            activity.binding.checkoutButton.text =
                                                activity.getString(
                                                    R.string.checkout_filled,
                                                    item.title
                                                )
                                        }
                                    }

                                activity.binding.layoutMethods.addView(button)
                            }
                        } else if (body.gateways.size == 1) {
                            // A lone gateway is selected automatically. The method toggle and its
                            // title are hidden because there is nothing to choose.
                            val it = body.gateways[0]
                            activity.selectedPayment = it
                            activity.validateCardInput(it)

                            activity.binding.checkoutButton.apply {
                                isEnabled = true
                                text =
                                    activity.getString(R.string.checkout_filled, it.title)
                            }
                            activity.binding.paymentToggleLayout.visibility = View.GONE
                            activity.binding.titleMethod.visibility = View.GONE
                        }

                        if (activity.intent.getStringExtra("currency") != null) {
                            // A missing "defaultAmount" gives 0.0. The text field shows
                            // Double.toString, so 15 is shown as "15.0".
                            activity.tripFee = activity.intent.getDoubleExtra("defaultAmount", 0.0)
                            activity.binding.textAmount.setText(
                                activity.intent.getDoubleExtra(
                                    "defaultAmount",
                                    0.0
                                ).toString()
                            )
                            // This overrides the currency picked from the first wallet entry
                            // above.
                            activity.currency =
                                activity.intent.getStringExtra("currency")
                            activity.binding.balanceAutocomplete.isEnabled = false
                            val selectedCurrencyIndex =
                                activity.walletItems.indexOfFirst { it.currency == activity.currency }

                            // indexOfFirst returns -1 when the wallet has no entry in this
                            // currency, and the screen then shows an empty balance.
                            if (selectedCurrencyIndex >= 0) {
                                activity.binding.balanceAutocomplete.setText(
                                    items[selectedCurrencyIndex], false
                                )
                            } else {
                                activity.binding.setEmptyBalance(true)
                            }
                        }
                    }
                }
            }
            is RemoteResponse.Error -> {
                // The alert is shown and the activity is finished right away, without waiting for
                // the user to dismiss it.
                response.error.showAlert(activity)
                activity.finish()
            }
        }
    }
}
