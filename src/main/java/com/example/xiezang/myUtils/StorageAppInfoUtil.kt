package com.example.xiezang.myUtils

import android.content.Context
import android.content.SharedPreferences

/**
 * The logged-in user's values (uid, token, u_sj, flag_pwd, realAuth, chain_address ...), kept in
 * one SharedPreferences file.
 */
object StorageAppInfoUtil {
    private const val FILE_NAME = "app_info"

    private fun preferences(context: Context): SharedPreferences {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
    }

    /**
     * The stored value, or null when nothing is stored under key.
     */
    fun getInfo(key: String, context: Context): String? {
        return preferences(context).getString(key, null)
    }

    fun putInfo(context: Context?, key: String, value: String?) {
        if (context == null) return
        preferences(context).edit().putString(key, value).apply()
    }

    /**
     * Removes every stored value, so the user is logged out.
     */
    fun clearKey(context: Context) {
        preferences(context).edit().clear().apply()
    }
}
