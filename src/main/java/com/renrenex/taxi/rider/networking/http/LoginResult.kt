/*
 * Data holder pairing a token string with a Rider user.
 */
package com.renrenex.taxi.rider.networking.http

import com.renrenex.taxi.common.models.Rider

data class LoginResult(
    val token: String,
    val user: Rider
)
