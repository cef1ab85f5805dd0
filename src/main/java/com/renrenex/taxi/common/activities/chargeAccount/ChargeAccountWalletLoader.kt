/*
 * Fills the charge-account screen from a RemoteResponse carrying WalletInfoResult data; here the
 * response is built locally as a FailedEncoding error, so the Error branch shows its alert and
 * finishes the activity. On Success, the wallet list and gateways are written into the activity's
 * shared fields (paymentGateways, walletItems, currency, selectedPayment, tripFee), which the
 * balance dropdown and the gateway buttons later read and update. A "currency" intent extra
 * switches the screen into a fixed-amount mode that keeps the screen open even with an empty
 * wallet and locks the currency choice.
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
import com.renrenex.taxi.common.networking.socket.interfaces.ErrorStatus
import com.renrenex.taxi.common.networking.socket.interfaces.RemoteError
import com.renrenex.taxi.common.networking.socket.interfaces.RemoteResponse
import com.renrenex.taxi.common.utils.AlertDialogBuilder
import java.text.NumberFormat
import java.util.Currency

/**
 * Extension on the activity, so it reads and writes the activity's binding, intent and fields
 * directly; being suspend, it must be called from a coroutine.
 */
internal suspend fun ChargeAccountActivity.loadChargeAccountWallet() {
    val remoteResponse = RemoteResponse.createError(
        RemoteError(ErrorStatus.FailedEncoding)
    )
    when (remoteResponse) {
        is RemoteResponse.Success -> {
        binding.loadingMode = false
        val response: WalletInfoResult =
            remoteResponse.body as WalletInfoResult
            // With no gateway nothing can be charged, so the dialog closes the screen once
            // answered.
            if (response.gateways.size < 1) {
                AlertDialogBuilder.show(this, "No Gateway available.", AlertDialogBuilder.DialogButton.OK,
                    object : AlertDialogEvent {
                        override fun onAnswerDialog(result: AlertDialogBuilder.DialogResult) {
                            finish()
                        }
                    })
            } else {
                // An empty wallet only aborts when no currency extra is present; with one, setup
                // continues so a fixed amount can still be paid.
                if (response.wallet.size < 1) {
                    binding.emptyBalance = true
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
                        // Skips all view setup; the activity finishes only after the user answers
                        // the dialog.
                        return
                    }
                }
                paymentGateways = response.gateways
                // sortedWith returns a new list, and amounts is built from it in the same order,
                // so a dropdown position indexes both lists alike.
                walletItems = response.wallet.sortedWith(WalletItemComparator())
                val amounts =
                    walletItems.map {
                        // Uses a fresh default-locale formatter per item; a null currency throws
                        // at !!, and an unknown ISO code makes Currency.getInstance throw
                        // IllegalArgumentException.
                        NumberFormat.getCurrencyInstance().apply {
                            currency = Currency.getInstance(it.currency!!)
                        }
                            .format(it.amount)
                    }
                val adapter = ArrayAdapter(
                    this,
                    android.R.layout.simple_dropdown_item_1line,
                    amounts
                )
                binding.balanceAutocomplete.setAdapter(adapter)
                // Picking an entry changes only the selected currency; the amount text field is
                // left untouched.
                binding.balanceAutocomplete.setOnItemClickListener { _, _, position, _ ->
                    currency = walletItems[position].currency
                }

                // Preselects the first entry of the sorted list; the else path is reached only in
                // currency-extra mode with an empty wallet.
                if (response.wallet.isNotEmpty()) {
                    binding.balanceAutocomplete.setText(amounts[0], false)
                    currency = walletItems[0].currency
                } else {
                    binding.balanceAutocomplete.visibility = View.GONE
                }


                // With several gateways, checkout stays in its prior state until one of the
                // buttons below is tapped.
                if(response.gateways.size > 1) {
                    for (gateway in response.gateways) {
                        val button = MaterialButton(
                            ContextThemeWrapper(
                                this,
                                R.style.Widget_MaterialComponents_Button_TextButton
                            )
                        )
                        // Each gateway's id becomes the button's view id.
                        button.id = gateway.id
                        button.text = gateway.title
                        val lp = LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                        )
                        // setMargins takes pixels, so the gap is 8 px rather than 8 dp; weight 1
                        // splits the row width equally among buttons.
                        lp.setMargins(0, 0, 8, 0)
                        lp.weight = 1f
                        button.layoutParams = lp
                        button.setOnClickListener {
                            selectedPayment = gateway
                            validateCardInput(selectedPayment!!)
                            binding.checkoutButton.isEnabled = true
                            binding.checkoutButton.text = getString(R.string.checkout_filled, gateway.title)
                        }
                        binding.layoutMethods.addView(button)
                    }
                }else if(response.gateways.size == 1){
                    // A single gateway is chosen automatically, and the method picker and its
                    // title are hidden.
                    selectedPayment = response.gateways[0]
                    validateCardInput(selectedPayment!!)
                    binding.checkoutButton.isEnabled = true
                    binding.checkoutButton.text = getString(R.string.checkout_filled, selectedPayment!!.title)
                    binding.paymentToggleLayout.visibility = View.GONE
                    binding.titleMethod.visibility = View.GONE
                }
                if (intent.getStringExtra("currency") != null) {
                    // A missing defaultAmount reads as 0.0, and the text field then shows "0.0".
                    tripFee = intent.getDoubleExtra("defaultAmount",0.0)
                    binding.textAmount.setText(intent.getDoubleExtra("defaultAmount",0.0).toString())
                    currency = intent.getStringExtra("currency")
                    binding.balanceAutocomplete.isEnabled = false

                    // indexOfFirst gives -1 when the wallet has no entry in the requested
                    // currency, which marks the balance as empty instead.
                    val currencyAmountPosition =
                        walletItems.indexOfFirst { it.currency == currency }
                    if (currencyAmountPosition >= 0) {
                        binding.balanceAutocomplete.setText(amounts[currencyAmountPosition], false)
                    } else {
                        binding.emptyBalance = true
                    }
                }
            }

    }
    is RemoteResponse.Error -> {
        val error: RemoteError =
            remoteResponse.error
            // finish runs as soon as showAlert returns.
            error.showAlert(activity = this)
            finish()
    }
}
}
