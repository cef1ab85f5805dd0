/*
 * Turns a picked date into a scheduled booking. After the date dialog closes, it opens a 24-hour
 * time dialog. The chosen time is then checked, converted to minutes from now and shown on the
 * request button. Services in absolute-hour booking mode accept only times on the hour. Results
 * land in activity.minutesFromNow and the button text.
 */
package com.renrenex.taxi.rider.activities.main

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.widget.DatePicker
import android.widget.TimePicker
import com.renrenex.taxi.common.models.Service
import com.renrenex.taxi.common.utils.AlertDialogBuilder
import com.renrenex.taxi.rider.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class SelectTimeDateSetListener(
    private val activity: MainActivity
): DatePickerDialog.OnDateSetListener {
    override fun onDateSet(
        datePicker: DatePicker,
        year: Int,
        month: Int,
        day: Int
    ) {
        val timeSetListener: TimePickerDialog.OnTimeSetListener =
            object : TimePickerDialog.OnTimeSetListener {
                override fun onTimeSet(
                    timePicker: TimePicker,
                    hour: Int,
                    minute: Int
                ) {
                    // selectedService must be set before the dialogs open, or the !! throws. A
                    // minute other than zero shows an alert and leaves minutesFromNow unchanged.
                    if (activity.selectedService!!.bookingMode == Service.BookingMode.DateTimeAbosoluteHour) {
                        if (minute != 0) {
                            AlertDialogBuilder.show(
                                activity,
                                activity.getString(R.string.message_only_absolute_hour_booking),
                                AlertDialogBuilder.DialogButton.OK,
                                null)
                            return
                        }
                    }
                    val selectedDate = Calendar.getInstance()
                    // month arrives zero-based from DatePicker, which matches Calendar. Seconds
                    // and milliseconds are not reset, so they keep the values of the moment the
                    // instance was created.
                    selectedDate.set(year, month, day, hour, minute)
                    val now = Calendar.getInstance()
                    val time = selectedDate.timeInMillis - now.timeInMillis
                    if (time < 0) {
                        AlertDialogBuilder.show(
                            activity,
                            activity.getString(R.string.time_is_past_now),
                            AlertDialogBuilder.DialogButton.OK, null)
                        return
                    }
                    // Integer division truncates. Picking 14:30 when it is 14:00 gives about
                    // 1,800,000 ms, which is 30 minutes, and a pick less than a minute ahead gives
                    // 0.
                    activity.minutesFromNow =  (time / (60 * 1000)).toInt()
                    val sdf: SimpleDateFormat
                    // A pick on today's day of year shows as hour and minute, such as "14:30". Any
                    // other day shows as day and short month name, such as "5 Mar".
                    sdf = if (selectedDate[Calendar.DAY_OF_YEAR] == now[Calendar.DAY_OF_YEAR])
                        SimpleDateFormat("HH:mm", Locale.getDefault())
                    else
                        SimpleDateFormat("d MMM", Locale.getDefault())
                    val strDate = sdf.format(selectedDate.time)
                    activity.binding.buttonRequest.text = activity.getString(R.string.book_later_button, strDate)
                }
            }
        val calendar = Calendar.getInstance()
        val hour = calendar[Calendar.HOUR_OF_DAY]
        // The dialog opens at the current hour. In absolute-hour mode the minute starts at 0, so
        // the default choice passes the on-the-hour check.
        val minute = if (activity.selectedService!!.bookingMode == Service.BookingMode.DateTimeAbosoluteHour) 0 else Calendar.getInstance()[Calendar.MINUTE]

        val timePickerDialog = TimePickerDialog(activity, timeSetListener, hour, minute, true)
        timePickerDialog.show()
    }

}
