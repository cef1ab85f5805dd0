/*
 * Alert-dialog listener that ends the wrapped ChargeAccountActivity on any answer, ignoring the
 * DialogResult it receives.
 */
package com.renrenex.taxi.common.activities.chargeAccount

import com.renrenex.taxi.common.interfaces.AlertDialogEvent
import com.renrenex.taxi.common.utils.AlertDialogBuilder

private class ChargeAccountFinishListener2(
    private val activity: ChargeAccountActivity,
) : AlertDialogEvent {
    override fun onAnswerDialog(result: AlertDialogBuilder.DialogResult) {
        activity.finish()
    }
}
