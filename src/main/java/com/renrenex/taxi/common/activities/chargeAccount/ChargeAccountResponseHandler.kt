/*
 * Routes the result of a wallet request to the charge-account screen. A successful body is decoded
 * according to its shape and handed to a wallet handler or to the activity on the main thread. A
 * failed request is turned into a networking error. When that error takes the success path, it
 * fills the balance dropdown, the payment gateway buttons and the optional fixed trip amount. The
 * activity is passed in at construction, and every UI change goes through its binding and fields.
 */
package com.renrenex.taxi.common.activities.chargeAccount

import android.app.Activity
import android.util.Log
import android.view.View
import android.widget.ArrayAdapter
import android.widget.LinearLayout

import androidx.appcompat.view.ContextThemeWrapper

import com.google.android.material.button.MaterialButton
import com.renrenex.taxi.common.R
import com.renrenex.taxi.common.interfaces.AlertDialogEvent
import com.renrenex.taxi.common.models.WalletItem
import com.renrenex.taxi.common.networking.socket.WalletInfoResult
import com.renrenex.taxi.common.networking.socket.interfaces.ErrorStatus
import com.renrenex.taxi.common.networking.socket.interfaces.RemoteError
import com.renrenex.taxi.common.networking.socket.interfaces.RemoteResponse
import com.renrenex.taxi.common.networking.socket.interfaces.SocketClientError
import com.renrenex.taxi.common.utils.Adapters
import com.renrenex.taxi.common.utils.AlertDialogBuilder

import java.text.NumberFormat
import java.util.Currency

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.json.JSONObject

/**
 * Implemented as a function type, so an instance can be passed directly wherever a
 * `(RemoteResponse) -> Unit` callback is expected.
 */
class ChargeAccountResponseHandler(private val chargeActivity: ChargeAccountActivity) :
    (RemoteResponse<Any, SocketClientError>) -> Unit {

    /**
     * The success branches hop to `Dispatchers.Main` before touching the activity. The error
     * branch does no dispatch and runs on whichever thread calls `invoke`.
     */
    override fun invoke(response: RemoteResponse<Any, SocketClientError>) {
        if (response is RemoteResponse.Success) {
            // An already-typed `WalletInfoResult` is handed on whole, together with the response,
            // to its own handler.
            if (response.body is WalletInfoResult) {
                GlobalScope.launch(Dispatchers.Main) {
                    WalletInfoResponseHandler(chargeActivity, response).handle()
                }
            } else if (response.body is JSONObject) {
                try {
                    // Rebuilds a JSONObject from the body's string form, so the Moshi adapters
                    // below work on plain JSON text.
                    val body = JSONObject(response.body.toString())
                    // A body carrying both "message" and "status" is treated as a server-side
                    // error payload, not as wallet data.
                    if (body.has("message") && body.has("status")) {
                        val adapter = Adapters.moshi.adapter(RemoteError::class.java)
                        val remoteError = adapter.fromJson(body.toString())
                        GlobalScope.launch(Dispatchers.Main) {
                            WalletResponseHandler(chargeActivity, remoteError!!).handle()
                        }
                    } else {
                        // Any other JSONObject is decoded as wallet info. A decode failure falls
                        // into the catch below.
                        val adapter = Adapters.moshi.adapter(WalletInfoResult::class.java)
                        val walletInfoResult = adapter.fromJson(body.toString())
                        GlobalScope.launch(Dispatchers.Main) {
                            chargeActivity.handleWalletInfo(walletInfoResult)
                        }
                    }
                } catch (e: Exception) {
                    // After logging, the wallet request is started again through
                    // `loadChargeAccountWallet`, so a bad payload leads to a fresh load.
                    Log.e("Failed to decode object", e.message!!)
                    GlobalScope.launch(Dispatchers.Main) {
                        chargeActivity.loadChargeAccountWallet()
                    }
                }
            } else {
                // Bodies that are neither `WalletInfoResult` nor JSONObject only notify the
                // activity, without passing the body on.
                GlobalScope.launch(Dispatchers.Main) {
                    chargeActivity.handleWalletResponse()
                }
            }
        } else if (response is RemoteResponse.Error) {
            // Any failed request is reported as a networking error
            val publishResponse = RemoteResponse.createError(RemoteError(ErrorStatus.Networking))

            // The type of `publishResponse` decides the path: a Success fills the screen from its
            // `WalletInfoResult`, and an Error shows an alert and closes.
            if (publishResponse is RemoteResponse.Success) {
                chargeActivity.binding.loadingMode = false
                // With no gateways there is nothing to pay with, so the dialog ends the activity
                // as cancelled, whether the user taps OK or cancels.
                if ((publishResponse.body as WalletInfoResult).gateways.size < 1) {
                    AlertDialogBuilder.show(
                        chargeActivity,
                        "No Gateway available.",
                        AlertDialogBuilder.DialogButton.OK,
                        object : AlertDialogEvent {
                            override fun onPositiveButtonClicked() {
                                chargeActivity.setResult(Activity.RESULT_CANCELED)
                                chargeActivity.finish()
                            }

                            override fun onCancel() {
                                chargeActivity.setResult(Activity.RESULT_CANCELED)
                                chargeActivity.finish()
                            }
                        })
                } else {
                    // An empty wallet flags the empty balance. It only closes the screen when no
                    // "currency" extra was passed; with one, setup continues so a fixed amount can
                    // still be charged.
                    if ((publishResponse.body as WalletInfoResult).wallet.size < 1) {
                        chargeActivity.binding.emptyBalance = true
                        if (chargeActivity.intent.getStringExtra("currency") == null) {
                            chargeActivity.apply {
                                AlertDialogBuilder.show(
                                    this,
                                    getString(R.string.message_wallet_trip_record_empty),
                                    AlertDialogBuilder.DialogButton.OK,
                                    object : AlertDialogEvent {
                                        override fun onPositiveButtonClicked() {
                                            setResult(Activity.RESULT_CANCELED)
                                            finish()
                                        }

                                        override fun onCancel() {
                                            setResult(Activity.RESULT_CANCELED)
                                            finish()
                                        }

                                    })
                            }
                            return
                        }
                    }

                    chargeActivity.apply {
                        paymentGateways = (publishResponse.body as WalletInfoResult).gateways
                        // Sorts wallet items so the currency already stored on the activity comes
                        // first and the rest follow in ascending currency-code order. For example,
                        // with currency "EUR", the items USD, GBP, EUR become EUR, GBP, USD.
                        walletItems =
                            (publishResponse.body as WalletInfoResult).wallet.sortedWith(object :
                                Comparator<WalletItem> {
                                override fun compare(p0: WalletItem, p1: WalletItem): Int {
                                    // The natural comparison is computed before the
                                    // preferred-currency checks, so a null currency on either item
                                    // throws here.
                                    val compare = p0.currency?.compareTo(p1.currency!!)!!
                                    if (currency == p0.currency) {
                                        return -1
                                    } else if (currency == p1.currency) {
                                        return 1
                                    }
                                    return compare
                                }

                            })

                        // Builds one display string per sorted item, in the same order as
                        // `walletItems`. Positions in the dropdown therefore map straight back to
                        // wallet items.
                        val currencyFormatted = walletItems.map {
                            // A fresh formatter is made for each item because the currency is set
                            // per item. The default locale decides the symbol placement, e.g. 12.5
                            // USD in a US locale gives "$12.50".
                            val numberFormat = NumberFormat.getCurrencyInstance()
                            numberFormat.currency = Currency.getInstance(it.currency!!)
                            return@map numberFormat.format(it.amount)
                        }

                        val arrayAdapter = ArrayAdapter(
                            this,
                            android.R.layout.simple_dropdown_item_1line,
                            currencyFormatted
                        )

                        binding.balanceAutocomplete.setAdapter(arrayAdapter)
                        // Relies on the shared ordering of `currencyFormatted` and `walletItems`
                        // to turn the tapped position into a currency.
                        binding.balanceAutocomplete.setOnItemClickListener { _, _, position, _ ->
                            currency = walletItems[position].currency
                        }

                        // Preselects the first entry, which after sorting is the preferred
                        // currency when it is present. An empty wallet only gets this far when a
                        // "currency" extra exists, and then the dropdown is hidden.
                        if ((publishResponse.body as WalletInfoResult).wallet.isNotEmpty()) {
                            binding.balanceAutocomplete.setText(currencyFormatted[0], false)
                            currency = walletItems[0].currency
                        } else {
                            binding.balanceAutocomplete.visibility = View.GONE
                        }

                        // Several gateways each get their own text-style button to choose from. A
                        // single gateway is selected automatically further down, and zero gateways
                        // were already handled above.
                        if ((publishResponse.body as WalletInfoResult).gateways.size > 1) {
                            for (gateway in (publishResponse.body as WalletInfoResult).gateways) {
                                val button = MaterialButton(
                                    ContextThemeWrapper(
                                        this,
                                        R.style.Widget_MaterialComponents_Button_TextButton
                                    )
                                )
                                // The gateway id becomes the view id, so buttons for different
                                // gateways can be told apart inside `layoutMethods`.
                                button.id = gateway.id
                                button.text = gateway.title
                                val layoutParams = LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.WRAP_CONTENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT
                                )
                                // `setMargins` takes pixels, so this is an 8-pixel right margin,
                                // not 8dp. A weight of 1 shares the row width equally between
                                // buttons.
                                layoutParams.setMargins(0, 0, 8, 0)
                                layoutParams.weight = 1f
                                button.layoutParams = layoutParams

                                // Tapping a gateway records it, runs the card-input check for it
                                // and enables checkout, with a label naming the gateway.
                                button.setOnClickListener(object : View.OnClickListener {
                                    override fun onClick(view: View?) {
                                        selectedPayment = gateway
                                        validateCardInput(gateway)
                                        binding.checkoutButton.isEnabled = true
                                        binding.checkoutButton.text = getString(
                                            R.string.checkout_filled,
                                            selectedPayment!!.title
                                        )
                                    }

                                })
                                binding.layoutMethods.addView(button)
                            }
                        } else if ((publishResponse.body as WalletInfoResult).gateways.size == 1) {
                            // With exactly one gateway there is no choice to make. It is selected
                            // at once, and the method picker and its title are hidden.
                            selectedPayment = (publishResponse.body as WalletInfoResult).gateways[0]
                            validateCardInput(selectedPayment!!)
                            binding.checkoutButton.isEnabled = true
                            binding.checkoutButton.text = getString(
                                R.string.checkout_filled,
                                selectedPayment!!.title
                            )
                            binding.paymentToggleLayout.visibility = View.GONE
                            binding.titleMethod.visibility = View.GONE
                        }

                        // A "currency" extra fixes the charge. `defaultAmount` fills both
                        // `tripFee` and the amount field, defaulting to 0.0 when absent, and the
                        // currency dropdown is locked.
                        if (intent.getStringExtra("currency") != null) {
                            tripFee = intent.getDoubleExtra("defaultAmount", 0.0)
                            val amount = intent.getDoubleExtra("defaultAmount", 0.0)
                            binding.textAmount.setText(amount.toString())
                            currency = intent.getStringExtra("currency")
                            binding.balanceAutocomplete.isEnabled = false

                            // Looks for a wallet entry in the fixed currency, so the locked
                            // dropdown can show its balance.
                            val position = walletItems.indexOfFirst { it.currency == currency }
                            if (position >= 0) {
                                binding.balanceAutocomplete.setText(currencyFormatted[position], false)
                            } else {
                                // No wallet in the required currency means no usable balance, so
                                // the empty-balance flag is set and setup stops here.
                                binding.emptyBalance = true
                                return
                            }
                        }
                    }

                    return
                }
            } else if (publishResponse is RemoteResponse.Error) {
                // An error response is shown to the user as an alert, and the activity is finished
                // straight after.
                publishResponse.error.showAlert(chargeActivity)
                chargeActivity.finish()
            }
        }
    }
}
