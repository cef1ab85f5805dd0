/*
 * Holds an error's status and optional message, and can show them in a dialog.
 */
package com.renrenex.taxi.common.networking.socket.interfaces

import android.app.Activity
import com.renrenex.taxi.common.utils.AlertDialogBuilder

/**
 * An error as the server sends it ({"status", "message"}), or as the app makes it when a reply
 * could not be had or read.
 */
data class RemoteError(val status: ErrorStatus, val message: String? = null) {
    fun showAlert(activity: Activity) {
        // With no message, the status name is shown, such as NotFound. The null event means the
        // answer is ignored.
        AlertDialogBuilder.show(activity, message ?: status.name, AlertDialogBuilder.DialogButton.OK, null)
    }
}
