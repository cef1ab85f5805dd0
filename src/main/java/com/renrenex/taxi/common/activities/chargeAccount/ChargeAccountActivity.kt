/*
 * Charges the wallet through a socket dispatcher, in two round trips. onCreate wires the amount
 * field and the checkout button, then sends a WalletInfo request and keeps the screen in loading
 * mode. handleWalletResponse fills the balance dropdown, chooses or offers the gateways, and, when
 * a currency extra is present, fills in and locks the trip fee. The fields currency and
 * selectedPayment are shared between these steps. Checkout only sends a GetPaymentLink request
 * once a gateway is selected and validateCardInput accepts the amount and the currency.
 */
package com.renrenex.taxi.common.activities.chargeAccount

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ContextThemeWrapper
import com.google.android.material.button.MaterialButton
import com.renrenex.taxi.common.R
import com.renrenex.taxi.common.interfaces.AlertDialogEvent
import com.renrenex.taxi.common.databinding.ActivityChargeAccountBinding
import com.renrenex.taxi.common.models.PaymentGateway
import com.renrenex.taxi.common.models.WalletItem
import com.renrenex.taxi.common.networking.socket.GetPaymentLink
import com.renrenex.taxi.common.networking.socket.WalletInfo
import com.renrenex.taxi.common.networking.socket.WalletInfoResult
import com.renrenex.taxi.common.networking.socket.interfaces.ErrorStatus
import com.renrenex.taxi.common.networking.socket.interfaces.RemoteError
import com.renrenex.taxi.common.networking.socket.interfaces.RemoteResponse
import com.renrenex.taxi.common.networking.socket.interfaces.SocketNetworkDispatcher
import com.renrenex.taxi.common.utils.AlertDialogBuilder
import java.text.NumberFormat
import java.util.Currency

/**
 * Charges the rider's wallet: shows the balances and the payment gateways, and opens the payment
 * page for the chosen gateway and amount. A trip fee opens it with the "currency" and
 * "defaultAmount" extras, which fix both.
 */
class ChargeAccountActivity : AppCompatActivity() {
    lateinit var binding: ActivityChargeAccountBinding
    var paymentGateways: List<PaymentGateway> = listOf()
    var walletItems: List<WalletItem> = listOf()
    var currency: String? = null
    var selectedPayment: PaymentGateway? = null
    var tripFee: Double? = null

    /** The wallet entry in the chosen currency first, then the others by currency code. */
    inner class WalletItemComparator : Comparator<WalletItem> {
        /**
         * The when tests currency for equality against each wallet's code. With "EUR" chosen,
         * [USD, EUR, CAD] sorts to [EUR, CAD, USD]. A null currency matches the first branch only
         * when p0.currency is also null, so entries without a code come first, as "" does in the
         * else branch.
         */
        override fun compare(p0: WalletItem, p1: WalletItem): Int = when (currency) {
            p0.currency -> if (p1.currency == currency) 0 else -1
            p1.currency -> 1
            else -> (p0.currency ?: "").compareTo(p1.currency ?: "")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityChargeAccountBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // This may be null until a wallet entry is chosen, and validateCardInput rejects a null
        // currency.
        currency = intent.getStringExtra("currency")
        // An amount filled in after a gateway was chosen is checked again, so the error shows only
        // while the amount is not valid.
        binding.textAmount.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                selectedPayment?.let { validateCardInput(it) }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        binding.checkoutButton.setOnClickListener {
            val gateway = selectedPayment ?: return@setOnClickListener
            if (!validateCardInput(gateway)) return@setOnClickListener
            binding.waitingForPayment = true
            val request = GetPaymentLink(gateway.id, binding.textAmount.text.toString().toDouble(), currency!!)
            SocketNetworkDispatcher.instance.dispatch(request.event, request.params, ChargeAccountCheckoutHandler(this))
        }
        // Loading mode stays on until the success branch of handleWalletResponse turns it off.
        binding.loadingMode = true
        val request = WalletInfo()
        SocketNetworkDispatcher.instance.dispatch(request.event, request.params, ChargeAccountResponseHandler(this))
    }

    /**
     * The amount must be a positive number in a chosen currency before gateway can be paid.
     */
    fun validateCardInput(gateway: PaymentGateway): Boolean {
        // Unparsable text counts as 0.0. For example, "abc" and "-3" are invalid, while "12.5" is
        // valid only if a currency is set.
        val valid = (binding.textAmount.text.toString().toDoubleOrNull() ?: 0.0) > 0 && currency != null
        binding.textAmount.error = if (valid) null else getString(R.string.message_amount_invalid, gateway.title)
        return valid
    }

        fun handleWalletResponse(){
            when(val result = RemoteResponse.createError(RemoteError(ErrorStatus.FailedEncoding)) as RemoteResponse<WalletInfoResult, RemoteError>) {
                is RemoteResponse.Success -> {
                    binding.setLoadingMode(false)
                    // With no gateways nothing can be paid, so the dialog closes the screen and
                    // the method returns before any field is set.
                    if(result.body.gateways.size < 1){
                        AlertDialogBuilder.show(
                            this,
                            "No Gateway available.",
                            AlertDialogBuilder.DialogButton.OK,
                            object : AlertDialogEvent {
                                override fun onAnswerDialog(result: AlertDialogBuilder.DialogResult) {
                                    finish()
                                }
                            }
                        )
                        return
                    }
                    // An empty wallet only ends the screen when no currency extra came in. A trip
                    // fee can still be charged into an empty wallet.
                    if(result.body.wallet.size < 1)
                    {
                        binding.setEmptyBalance(true)
                        if(intent.getStringExtra("currency")==null)
                        {
                            AlertDialogBuilder.show(
                                this,
                                getString(R.string.message_wallet_trip_record_empty),
                                AlertDialogBuilder.DialogButton.OK,
                                object : AlertDialogEvent {
                                    override fun onAnswerDialog(result: AlertDialogBuilder.DialogResult) {
                                        finish()
                                    }})
                            return
                        }
                    }
                    paymentGateways=result.body.gateways

                    walletItems=result.body.wallet.sortedWith(WalletItemComparator())

                    val items = walletItems
                        .map { NumberFormat.getCurrencyInstance().apply { currency= Currency.getInstance(it.currency!!) }.format(it.amount) }

                    val adapter = ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, items)
                    binding.balanceAutocomplete.setAdapter(adapter)

                    // The dropdown index maps straight to walletItems because items was built from
                    // that list in the same order.
                    binding.balanceAutocomplete.setOnItemClickListener { _, _, index, _ ->
                        currency=walletItems[index].currency
                    }

                    // The first sorted entry is preselected, which sets the currency to the one
                    // from the extra if that currency is in the wallet.
                    if (result.body.wallet.isNotEmpty())
                    {
                        binding.balanceAutocomplete.setText(items[0], false)
                        currency=walletItems[0].currency
                    }
                    else
                    {
                        binding.balanceAutocomplete.visibility = View.GONE
                    }

                    // With several gateways, checkout stays as it is until a button is tapped.
                    // Each button's view id is the gateway id.
                    if (result.body.gateways.size > 1) {
                        result.body.gateways.forEach { gateway ->
                            val button = MaterialButton(ContextThemeWrapper(
                                this,
                                R.style.Widget_MaterialComponents_Button_TextButton
                            )).apply {
                                id = gateway.id
                                text = gateway.title
                                layoutParams = LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.WRAP_CONTENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT
                                ).apply { setMargins(0, 0, 8, 0); weight = 1f }
                                setOnClickListener {
                                    selectedPayment=gateway
                                    // Selecting a gateway shows the amount error at once if the
                                    // current text is not valid.
                                    validateCardInput(selectedPayment!!)
                                    binding.checkoutButton.isEnabled = true
                                    binding.checkoutButton.text = getString(
                                        R.string.checkout_filled,
                                        gateway.title
                                    )
                                }
                            }
                            binding.layoutMethods.addView(button)
                        }
                    } else if (result.body.gateways.size == 1) {
                        // A single gateway is chosen automatically, and the chooser and its title
                        // are hidden.
                        selectedPayment =result.body.gateways[0]
                        validateCardInput(selectedPayment!!)
                        binding.checkoutButton.isEnabled = true
                        binding.checkoutButton.text =
                            getString(R.string.checkout_filled, selectedPayment!!.title)
                        binding.paymentToggleLayout.visibility= View.GONE
                        binding.titleMethod.visibility= View.GONE
                    }

                    // In the trip-fee path the amount comes from "defaultAmount", which falls back
                    // to 0.0 and then fails validation. Setting the text fires the watcher, which
                    // validates against any gateway already selected.
                    if(intent.getStringExtra("currency") != null)
                    {
                        tripFee=intent.getDoubleExtra("defaultAmount", 0.0)
                        binding.textAmount.setText(intent.getDoubleExtra("defaultAmount", 0.0).toString())
                        currency = intent.getStringExtra("currency")

                        binding.balanceAutocomplete.isEnabled=false
                        val index=walletItems.indexOfFirst { it.currency==currency }

                        // When the wallet has no entry in this currency, the empty-balance state
                        // is shown, but the currency still stays as the extra's value.
                        if(index>=0)
                            binding.balanceAutocomplete.setText(items[index], false)
                        else
                            binding.setEmptyBalance(true)
                    }
                }
                is RemoteResponse.Error -> {
                    val error = result.error
                    // The screen closes right after the alert is shown, without waiting for it to
                    // be answered.
                    error.showAlert(this)
                    finish()
                }
            }
        }
    }
