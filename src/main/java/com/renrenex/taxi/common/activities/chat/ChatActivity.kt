package com.renrenex.taxi.common.activities.chat

import androidx.appcompat.app.AppCompatActivity

/**
 * Chat with the other side of the trip, opened with the "app" extra naming who opens it; the manifest gives its title.
 */
class ChatActivity : AppCompatActivity()
