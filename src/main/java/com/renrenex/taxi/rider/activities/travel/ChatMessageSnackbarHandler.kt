/*
 * Shows each incoming chat message as a short snackbar on the travel screen's root view, with a
 * View action that opens the chat screen. The class is itself a (ChatMessage) -> Unit, so it can
 * be handed to anything expecting a message callback.
 */
package com.renrenex.taxi.rider.activities.travel

import android.content.Intent
import com.google.android.material.snackbar.Snackbar
import com.renrenex.taxi.common.activities.chat.ChatActivity
import com.renrenex.taxi.common.models.ChatMessage

internal class ChatMessageSnackbarHandler(private val activity: TravelActivity) :
        (ChatMessage) -> Unit {
    override fun invoke(message: ChatMessage) {
        Snackbar.make(activity.binding.root, message.content, Snackbar.LENGTH_SHORT)
                .setAction(
                    "View"
                ) {

                    val intent = Intent(activity, ChatActivity::class.java)
                    intent.putExtra("app", "rider")
                    activity.startActivity(intent)
                }
                .show()

    }
}
