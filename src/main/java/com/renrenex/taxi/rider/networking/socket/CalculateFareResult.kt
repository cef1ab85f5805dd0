/*
 * Moshi-generated data class holding service categories plus an integer distance, an integer
 * duration and a currency string.
 */
package com.renrenex.taxi.rider.networking.socket

import com.renrenex.taxi.common.models.ServiceCategory
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CalculateFareResult(
    val categories: List<ServiceCategory>,
    val distance: Int,
    val duration: Int,
    val currency: String
)
