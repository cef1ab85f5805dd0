package com.renrenex.taxi.rider.activities.main

import com.renrenex.taxi.common.interfaces.AlertDialogEvent
import com.renrenex.taxi.common.utils.AlertDialogBuilder

/**
 * Logs out through the dialog's activity only when the answer is OK. Other answers do nothing.
 */
internal class LogoutDialogListener(private val dialog: LogoutDialog) : AlertDialogEvent {
    override fun onAnswerDialog(result: AlertDialogBuilder.DialogResult) {
        if (result == AlertDialogBuilder.DialogResult.OK) {
            dialog.activity.logout()
        }
    }

}
