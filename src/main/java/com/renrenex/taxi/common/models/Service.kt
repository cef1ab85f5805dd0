/*
 * A bookable service with its fee estimation and booking modes. Moshi matches enum constants by
 * name, so constant spellings such as DateTimeAbosoluteHour must stay as the server sends them.
 */
package com.renrenex.taxi.common.models

data class Service(
    val id: Long,
    val title: String,
    val cost: Double? = null,
    val feeEstimationMode: FeeEstimationMode = FeeEstimationMode.Static,
    val rangeMinusPercent: Int? = null,
    val rangePlusPercent: Int? = null,
    val bookingMode: BookingMode = BookingMode.OnlyNow
) {
    enum class BookingMode {
        OnlyNow,
        Time,
        DateTime,
        DateTimeAbosoluteHour
    }

    enum class FeeEstimationMode {
        Static,
        Dynamic,
        Ranged,
        RangedStrict,
        Disabled
    }
}
