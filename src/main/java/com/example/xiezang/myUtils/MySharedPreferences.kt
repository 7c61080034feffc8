/*
 * Wraps one private preferences file, share_data, in a single shared instance. Values are stored
 * and read by their runtime type: Boolean, Int, Long and Float keep their type, and anything else
 * is saved as its string. Writes are applied asynchronously.
 */
package com.example.xiezang.myUtils

import android.content.Context
import android.content.SharedPreferences

object MySharedPreferences {
    private const val FILE_NAME = "share_data"

    /**
     * App settings such as "is_first_start". A value is stored and read by the type of the
     * value or of the default given.
     */
    class SharedPreferencesUtil private constructor(context: Context) {
        private val preferences: SharedPreferences =
            context.applicationContext.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)

        /**
         * Null data falls to the else branch, so putString receives null for the key.
         */
        fun saveData(key: String, data: Any?) {
            val editor = preferences.edit()
            when (data) {
                is Boolean -> editor.putBoolean(key, data)
                is Int -> editor.putInt(key, data)
                is Long -> editor.putLong(key, data)
                is Float -> editor.putFloat(key, data)
                else -> editor.putString(key, data?.toString())
            }
            editor.apply()
        }

        /**
         * The default's type picks the getter, so a key saved as Int but read with a Boolean
         * default makes getBoolean throw ClassCastException.
         */
        fun getData(key: String, defValue: Any?): Any? {
            return when (defValue) {
                is Boolean -> preferences.getBoolean(key, defValue)
                is Int -> preferences.getInt(key, defValue)
                is Long -> preferences.getLong(key, defValue)
                is Float -> preferences.getFloat(key, defValue)
                else -> preferences.getString(key, defValue?.toString())
            }
        }

        companion object {
            private var instance: SharedPreferencesUtil? = null

            fun getInstance(context: Context): SharedPreferencesUtil {
                // The first call creates the instance from the application context; later calls
                // reuse it and ignore their own context.
                val util = instance ?: SharedPreferencesUtil(context)
                instance = util
                return util
            }
        }
    }
}
