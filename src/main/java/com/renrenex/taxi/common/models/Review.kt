package com.renrenex.taxi.common.models

/**
 * score runs from 0 to 100.
 */
data class Review(
    val score: Int,
    val review: String,
    val requestId: Int
)
