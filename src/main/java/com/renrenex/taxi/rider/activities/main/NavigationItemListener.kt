/*
 * Handles taps on the main screen's navigation drawer. It closes the drawer, then opens the screen
 * that matches the chosen menu id. Charge account and profile are started for a result, with
 * request codes 12 and 11. Exit asks for confirmation through a dialog, and favorites passes the
 * map's camera target along. Unknown ids only show a toast.
 */
package com.renrenex.taxi.rider.activities.main

import android.content.Intent
import android.view.MenuItem
import android.widget.Toast
import com.google.android.material.navigation.NavigationView
import com.renrenex.taxi.common.activities.chargeAccount.ChargeAccountActivity
import com.renrenex.taxi.common.activities.transactions.TransactionsActivity
import com.renrenex.taxi.common.activities.travels.TravelsActivity
import com.renrenex.taxi.common.utils.AlertDialogBuilder
import com.renrenex.taxi.common.utils.LocationHelper
import com.renrenex.taxi.rider.R
import com.renrenex.taxi.rider.activities.about.AboutActivity
import com.renrenex.taxi.rider.activities.addresses.AddressesActivity
import com.renrenex.taxi.rider.activities.coupon.CouponActivity
import com.renrenex.taxi.rider.activities.profile.ProfileActivity
import com.renrenex.taxi.rider.activities.promotions.PromotionsActivity

class NavigationItemListener(val activity: MainActivity) : NavigationView.OnNavigationItemSelectedListener {
    override fun onNavigationItemSelected(menuItem: MenuItem): Boolean {
        // The drawer is closed for every item, including ids without a case below.
        activity.binding.drawerLayout.closeDrawers()
        when (menuItem.itemId) {
            R.id.nav_item_about -> activity.startActivity(Intent(activity, AboutActivity::class.java))
            // Started for a result with request code 12; profile uses 11, so the result handler
            // can tell the two apart.
            R.id.nav_item_charge_account -> activity.startActivityForResult(Intent(activity, ChargeAccountActivity::class.java), 12)
            R.id.nav_item_coupons -> activity.startActivity(Intent(activity, CouponActivity::class.java))
            // Logout waits for the user to confirm in an OK/Cancel dialog, and
            // LogoutDialogListener receives this listener.
            R.id.nav_item_exit -> AlertDialogBuilder.show(activity, activity.getString(R.string.message_logout), AlertDialogBuilder.DialogButton.OK_CANCEL, LogoutDialogListener(this))
            R.id.nav_item_favorites -> {
                val intent = Intent(activity, AddressesActivity::class.java)
                // The camera target is sent only once the map exists; otherwise AddressesActivity
                // opens without a currentLocation extra.
                if(activity.mMap != null)
                    intent.putExtra("currentLocation", LocationHelper.latLngToDoubleArray(activity.mMap!!.cameraPosition.target))
                activity.startActivity(intent)
            }
            R.id.nav_item_profile -> activity.startActivityForResult(Intent(activity, ProfileActivity::class.java), 11)
            R.id.nav_item_promotions -> activity.startActivity(Intent(activity, PromotionsActivity::class.java))
            R.id.nav_item_transactions -> activity.startActivity(Intent(activity, TransactionsActivity::class.java))
            R.id.nav_item_travels -> activity.startActivity(Intent(activity, TravelsActivity::class.java))
            else -> {
                // Menu items with no case just show their title as a short toast.
                Toast.makeText(activity, menuItem.title, Toast.LENGTH_SHORT).show()
            }
        }
        // Returning true marks the selection as handled, so NavigationView shows the item as
        // selected.
        return true
    }
}
