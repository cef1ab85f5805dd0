/*
 * One chat message, as decoded from a messageReceived event.
 */
package com.renrenex.taxi.common.models

data class ChatMessage(
    val id: Int = 0,
    val content: String,
    val sentBy: String? = null
)
