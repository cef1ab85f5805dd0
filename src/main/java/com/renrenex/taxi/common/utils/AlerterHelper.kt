/*
 * Shows messages as toasts: warnings stay up for LENGTH_LONG and info for LENGTH_SHORT. The
 * activity only supplies the context.
 */
package com.renrenex.taxi.common.utils

import android.app.Activity
import android.widget.Toast

/**
 * Short notices over the current screen.
 */
object AlerterHelper {
    fun showWarning(activity: Activity, message: String) {
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
    }

    fun showInfo(activity: Activity, message: String) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
    }
}
