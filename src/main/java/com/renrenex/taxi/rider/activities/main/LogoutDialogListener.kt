package com.renrenex.taxi.rider.activities.main

import com.renrenex.taxi.common.interfaces.AlertDialogEvent
import com.renrenex.taxi.common.utils.AlertDialogBuilder

/**
 * Logs out through the drawer listener's activity only when the answer is OK. Other answers do
 * nothing.
 */
internal class LogoutDialogListener(private val listener: NavigationItemListener) : AlertDialogEvent {
    override fun onAnswerDialog(result: AlertDialogBuilder.DialogResult) {
        if (result == AlertDialogBuilder.DialogResult.OK) {
            listener.activity.logout()
        }
    }

}
