package com.renrenex.taxi.common.signin

import android.content.Context
import java.util.UUID

/**
 * Stand-in for the phone sign-in service that hands the app its sign-in token (a sign-in service
 * is not rebuilt here). The token is made once per install and kept until sign-out; the stand-in
 * server accepts any token.
 */
object SignInStandIn {
    private const val PREFERENCES = "sign_in"
    private const val TOKEN = "token"

    fun getToken(context: Context): String {
        val preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
        return preferences.getString(TOKEN, null) ?: ("rider-" + UUID.randomUUID()).also {
            preferences.edit().putString(TOKEN, it).apply()
        }
    }

    fun signOut(context: Context) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().remove(TOKEN).apply()
    }
}
