/*
 * Presents the reply to a verification request on TravelActivity. showVerificationCode wraps the
 * Int body in a new Success and shows it through confirmation_code_message in an OK dialog.
 * showVerificationError wraps the error in a new Error and shows its alert. Both functions go
 * through the same when over the RemoteResponse subtypes.
 */
package com.renrenex.taxi.rider.activities.travel

import com.renrenex.taxi.common.networking.socket.interfaces.RemoteError
import com.renrenex.taxi.common.networking.socket.interfaces.RemoteResponse
import com.renrenex.taxi.common.utils.AlertDialogBuilder
import com.renrenex.taxi.rider.R

/**
 * Expects a Success whose body is an Int. Any other result fails the casts with an exception.
 */
fun showVerificationCode(activity: TravelActivity, result: RemoteResponse<*, *>) {
	val confirmationCode: RemoteResponse<Int, RemoteError> = RemoteResponse.createSuccess((result as RemoteResponse.Success<*, *>).body as Int)
	when (confirmationCode) {
		is RemoteResponse.Success -> {
			// Shows the code in a dialog with a single OK button and no callback.
			AlertDialogBuilder.show(activity, activity.getString(R.string.confirmation_code_message, confirmationCode.body), AlertDialogBuilder.DialogButton.OK, null)
		}
		is RemoteResponse.Error -> {
			confirmationCode.error.showAlert(activity)
		}
	}
}

/**
 * Wraps the RemoteError so it is shown through the same alert path used for verification results.
 */
fun showVerificationError(activity: TravelActivity, it: RemoteError) {
	// Typed as RemoteResponse<Int, RemoteError>, so both branches match the shape that
	// showVerificationCode uses.
	when (val error: RemoteResponse<Int, RemoteError> = RemoteResponse.createError(it)) {
		is RemoteResponse.Success -> {
			AlertDialogBuilder.show(activity, activity.getString(R.string.confirmation_code_message, error.body), AlertDialogBuilder.DialogButton.OK, null)
		}
		is RemoteResponse.Error -> {
			error.error.showAlert(activity)
		}
	}
}
