/*
 * A rider's account details, where only id is required.
 */
package com.renrenex.taxi.common.models

data class Rider(
    val id: Long,
    val mobileNumber: String? = null,
    val firstName: String? = null,
    val lastName: String? = null,
    val email: String? = null
)
