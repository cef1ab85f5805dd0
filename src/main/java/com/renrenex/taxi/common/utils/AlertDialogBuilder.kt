/*
 * Shows a Material dialog and passes exactly one answer per dialog to an AlertDialogEvent or a
 * lambda.
 */
package com.renrenex.taxi.common.utils

import android.content.Context
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.renrenex.taxi.common.interfaces.AlertDialogEvent

object AlertDialogBuilder {
    enum class DialogButton { OK, OK_CANCEL }

    enum class DialogResult { OK, CANCEL }

    /**
     * Shows message with an OK button, and a Cancel button for OK_CANCEL. The answer goes to
     * event; closing the dialog any other way answers CANCEL.
     */
    fun show(context: Context, message: String, button: DialogButton, event: AlertDialogEvent?) {
        // A button click also dismisses the dialog, so the dismiss listener fires after it. This
        // flag keeps an OK from being followed by a CANCEL.
        var answered = false
        val answer = { result: DialogResult ->
            if (!answered) {
                answered = true
                event?.onAnswerDialog(result)
            }
        }
        val builder = MaterialAlertDialogBuilder(context)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok) { _, _ -> answer(DialogResult.OK) }
            .setOnDismissListener { answer(DialogResult.CANCEL) }
        if (button == DialogButton.OK_CANCEL)
            // Without it, OK is the only button. The dialog is then cancelled only by back or an
            // outside tap, which answers CANCEL.
            builder.setNegativeButton(android.R.string.cancel) { _, _ -> answer(DialogResult.CANCEL) }
        builder.show()
    }

    /**
     * Wraps the lambda so that it receives every result directly.
     */
    fun show(context: Context, message: String, button: DialogButton, event: (DialogResult) -> Unit) =
        show(context, message, button, AlertDialogEvent(event))
}
