/*
 * Covers the wallet charge screen and its hand-off to the payment page, against a live server
 * whose wallet and gateways are set through the wallet control route. connect() starts the main
 * activity so the socket is up, and charge() builds ChargeAccountActivity and waits until it has
 * loaded or closed. The tests then check the balance list, the payment method buttons, checkout
 * and the alerts shown when loading or checkout fails. Intents from tripFee() fix the currency and
 * amount, the way a trip's fee would.
 */
package com.renrenex.taxi.rider

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.renrenex.taxi.common.activities.chargeAccount.ChargeAccountActivity
import com.renrenex.taxi.common.activities.payment.PaymentActivity
import com.renrenex.taxi.common.networking.socket.interfaces.SocketNetworkDispatcher
import com.renrenex.taxi.rider.activities.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Wallet charge (ChargeAccountActivity) and its checkout to PaymentActivity. */
@RunWith(RobolectricTestRunner::class)
class WalletTest {
    /**
     * A new rider per test starts with the server's default wallet unless a test sets one.
     */
    private val server = StandInServer()

    /** Signs in and connects as the app's start does. */
    private fun connect(): MainActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        StandInServer.waitFor { SocketNetworkDispatcher.instance.socket?.connected() == true }
        return main
    }

    private fun charge(intent: Intent = Intent()): ChargeAccountActivity {
        // Setting the class lets the same helper accept either a bare intent or the one the main
        // activity launched.
        intent.setClass(RuntimeEnvironment.getApplication(), ChargeAccountActivity::class.java)
        val activity = Robolectric.buildActivity(ChargeAccountActivity::class.java, intent).setup().get()
        // Loading ends either with the form shown or with the activity finishing after an alert,
        // so both states end the wait.
        StandInServer.waitFor { !activity.binding.loadingMode || activity.isFinishing }
        return activity
    }

    /**
     * Returns each entry's text as the adapter shows it, in adapter order.
     */
    private fun balances(activity: ChargeAccountActivity) = activity.binding.balanceAutocomplete.adapter
        .let { a -> (0 until a.count).map { a.getItem(it).toString() } }

    private fun answerAlert(): String {
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val message = dialog.findViewById<TextView>(android.R.id.message)!!.text.toString()
        // Pressing OK and then idling lets the dialog's handler run before the test looks at the
        // activity.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return message
    }

    @Test
    fun chargeFromDrawerOpensThePaymentPage() {
        server.control("wallet", """{"wallet": [{"amount": 5, "currency": "USD"}, {"amount": 3, "currency": "EUR"},
            {"amount": 7, "currency": "GBP"}]}""")
        val main = connect()
        main.binding.navigationView.menu.performIdentifierAction(R.id.nav_item_charge_account, 0)
        val started = shadowOf(main).nextStartedActivityForResult
        assertEquals(12, started.requestCode)
        val activity = charge(started.intent)
        // The server sent USD, EUR and GBP, but the list is expected in the order EUR, GBP, USD,
        // with the first entry preselected.
        assertEquals(listOf("€3.00", "£7.00", "$5.00"), balances(activity))
        assertEquals("€3.00", activity.binding.balanceAutocomplete.text.toString())
        // Picking position 1 selects the GBP balance, which decides the currency of the payment
        // sent below.
        activity.binding.balanceAutocomplete.onItemClickListener.onItemClick(null, null, 1, 1)
        val buttons = (0 until activity.binding.layoutMethods.childCount).map { activity.binding.layoutMethods.getChildAt(it) as TextView }
        assertEquals(listOf("Card", "Transfer"), buttons.map { it.text.toString() })
        // Checkout stays disabled until a payment method is chosen.
        assertFalse(activity.binding.checkoutButton.isEnabled)
        buttons[1].performClick()
        assertEquals("Checkout with Transfer", activity.binding.checkoutButton.text.toString())
        // A checkout with no amount entered sends nothing, so the waiting flag stays false.
        activity.binding.checkoutButton.performClick()
        assertFalse(activity.binding.waitingForPayment)
        activity.binding.textAmount.setText("12.5")
        activity.binding.checkoutButton.performClick()
        // With an amount the checkout is sent, and the flag stays on until the server's reply
        // arrives.
        assertTrue(activity.binding.waitingForPayment)
        StandInServer.waitFor { shadowOf(activity).peekNextStartedActivityForResult() != null }
        val payment = shadowOf(activity).nextStartedActivityForResult
        assertEquals(244, payment.requestCode)
        assertEquals(PaymentActivity::class.java.name, payment.intent.component!!.className)
        assertFalse(activity.binding.waitingForPayment)
        val sent = server.state().getJSONArray("payments").getJSONObject(0)
        // Traced from the choices above: the second method button, Transfer, is gateway 2, the
        // amount is 12.5 and GBP comes from the second balance.
        assertEquals("2 12.5 GBP", "${sent.getInt("gatewayId")} ${sent.getDouble("amount")} ${sent.getString("currency")}")
        val url = payment.intent.getStringExtra("redirectionUrl")!!
        // The redirection URL ends with the id of the payment the server recorded, and the payment
        // page loads exactly that URL in its WebView.
        assertTrue(url.endsWith("/pay/${sent.getInt("id")}"))
        val page = Robolectric.buildActivity(PaymentActivity::class.java, payment.intent).setup().get()
        val webView = page.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as WebView
        assertEquals(url, shadowOf(webView).lastLoadedUrl)
    }

    /**
     * Passes a currency and a default amount of 9.5, as a trip's fee is passed to the charge
     * screen.
     */
    private fun tripFee(currency: String) = Intent().putExtra("currency", currency).putExtra("defaultAmount", 9.5)

    @Test
    fun tripFeeFixesAmountAndCurrency() {
        server.control("wallet", """{"wallet": [{"amount": 3, "currency": "EUR"}, {"amount": 5, "currency": "USD"}],
            "gateways": [{"id": 1, "title": "Card"}]}""")
        connect()
        val activity = charge(tripFee("USD"))
        // The trip's currency is expected first, ahead of the other balances.
        assertEquals(listOf("$5.00", "€3.00"), balances(activity))
        assertEquals("$5.00", activity.binding.balanceAutocomplete.text.toString())
        // With the currency fixed by the trip, the balance picker is disabled, the amount is
        // prefilled and the single gateway is chosen without showing the method toggle.
        assertFalse(activity.binding.balanceAutocomplete.isEnabled)
        assertFalse(activity.binding.emptyBalance)
        assertEquals("9.5", activity.binding.textAmount.text.toString())
        assertEquals("Checkout with Card", activity.binding.checkoutButton.text.toString())
        assertTrue(activity.binding.checkoutButton.isEnabled)
        assertEquals(View.GONE, activity.binding.paymentToggleLayout.visibility)
    }

    /** A trip fee with one gateway: no error beside the filled amount, and one once it is cleared. */
    @Test
    fun tripFeeAmountShowsNoError() {
        server.control("wallet", """{"gateways": [{"id": 1, "title": "Voucher"}]}""")
        connect()
        val activity = charge(tripFee("EUR"))
        assertEquals("9.5", activity.binding.textAmount.text.toString())
        assertNull(activity.binding.textAmount.error)
        activity.binding.textAmount.setText("")
        // Clearing the amount shows an error that names the single gateway's title.
        assertEquals("Enter an amount to pay with Voucher.", activity.binding.textAmount.error.toString())
    }

    @Test
    fun noGatewayOrEmptyWalletAlertsAndCloses() {
        connect()
        var activity = charge()
        // With no trip fee and nothing in the wallet, the screen alerts and closes.
        assertEquals(activity.getString(R.string.message_wallet_trip_record_empty), answerAlert())
        assertTrue(activity.isFinishing)
        // A trip fee in a currency the wallet lacks keeps the screen open, hides the balance
        // picker and still prefills the amount.
        activity = charge(tripFee("USD"))
        assertFalse(activity.isFinishing)
        assertTrue(activity.binding.emptyBalance)
        assertEquals(View.GONE, activity.binding.balanceAutocomplete.visibility)
        assertEquals("9.5", activity.binding.textAmount.text.toString())
        // With an empty gateway list, even a trip fee gets an alert and the screen closes.
        server.control("wallet", """{"gateways": []}""")
        activity = charge(tripFee("USD"))
        assertEquals("No Gateway available.", answerAlert())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun unusableWalletRepliesAlertAndClose() {
        connect()
        server.control("wallet", """{"error": {"status": "Unauthorized", "message": "Wallet locked"}}""")
        assertEquals("Wallet locked", alertOf(charge()))
        // Each case in turn: an error reply shows its message, a reply that cannot be read alerts
        // "FailedEncoding", and a dropped socket alerts "Networking".
        server.control("wallet", """{"error": null, "gateways": [{"id": 1}]}""")
        assertEquals("FailedEncoding", alertOf(charge()))
        SocketNetworkDispatcher.instance.disconnect()
        assertEquals("Networking", alertOf(charge()))
    }

    private fun alertOf(activity: ChargeAccountActivity): String {
        // The activity is already finishing while its alert is shown, before the alert is
        // answered.
        assertTrue(activity.isFinishing)
        return answerAlert()
    }

    @Test
    fun checkoutRefusedByTheServerAlerts() {
        server.control("wallet", """{"wallet": [{"amount": 5, "currency": "USD"}], "gateways": [{"id": 1, "title": "Card"}]}""")
        connect()
        val activity = charge(tripFee("USD"))
        // Replacing the gateways after the screen has loaded makes the checkout name gateway 1,
        // which the server no longer has.
        server.control("wallet", """{"gateways": [{"id": 2, "title": "Transfer"}]}""")
        activity.binding.checkoutButton.performClick()
        assertTrue(activity.binding.waitingForPayment)
        StandInServer.waitFor { !activity.binding.waitingForPayment }
        assertEquals("No gateway 1", answerAlert())
        // A refused checkout starts no payment page and leaves the screen open so the rider can
        // try again.
        assertNull(shadowOf(activity).nextStartedActivityForResult)
        assertFalse(activity.isFinishing)
    }
}
