/*
 * Dialog callback that closes the given ChargeAccountActivity whenever the user answers, whichever
 * button produced the result.
 */
package com.renrenex.taxi.common.activities.chargeAccount

import com.renrenex.taxi.common.interfaces.AlertDialogEvent
import com.renrenex.taxi.common.utils.AlertDialogBuilder

private class ChargeAccountFinishListener1(
    private val activity: ChargeAccountActivity,
) : AlertDialogEvent {
    override fun onAnswerDialog(result: AlertDialogBuilder.DialogResult) {
        activity.finish()
    }
}
