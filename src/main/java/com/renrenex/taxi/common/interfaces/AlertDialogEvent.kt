/*
 * Receives a dialog's answer. An implementer overrides onAnswerDialog to get the raw result, or
 * overrides the two hooks it routes to, which do nothing by default.
 */
package com.renrenex.taxi.common.interfaces

import com.renrenex.taxi.common.utils.AlertDialogBuilder

/**
 * The answer to a dialog of AlertDialogBuilder. By default OK calls onPositiveButtonClicked and
 * any other answer onCancel.
 */
interface AlertDialogEvent {
    fun onAnswerDialog(result: AlertDialogBuilder.DialogResult) {
        if (result == AlertDialogBuilder.DialogResult.OK) onPositiveButtonClicked() else onCancel()
    }

    fun onPositiveButtonClicked() {}

    fun onCancel() {}
}

/**
 * An AlertDialogEvent that hands every answer to onAnswer.
 */
fun AlertDialogEvent(onAnswer: (AlertDialogBuilder.DialogResult) -> Unit): AlertDialogEvent = object : AlertDialogEvent {
    // This override skips the routing, so onPositiveButtonClicked and onCancel never run on this
    // object.
    override fun onAnswerDialog(result: AlertDialogBuilder.DialogResult) = onAnswer(result)
}
