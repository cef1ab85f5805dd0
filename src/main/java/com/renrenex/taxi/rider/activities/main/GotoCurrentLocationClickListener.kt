/*
 * Dialog click callback whose body does nothing, whichever button is chosen.
 */
package com.renrenex.taxi.rider.activities.main

import android.content.DialogInterface

object GotoCurrentLocationClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
    }
}
