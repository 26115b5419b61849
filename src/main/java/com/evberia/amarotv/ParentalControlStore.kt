/*
 * Stores the parental-control flag and PIN in their own SharedPreferences file, reading them back
 * on each call and writing them with apply.
 */
package com.evberia.amarotv

import android.content.Context

/**
 * Controle Parental Persistente
 *
 * Guarda:
 * - se o controle parental está ativado
 * - PIN
 */
object ParentalControlStore {

    private const val PREFS = "amaro_tv_parental"
    private const val KEY_ENABLED = "enabled"
    private const val KEY_PIN = "pin"

    /**
     * False until enable has been called.
     */
    fun isEnabled(context: Context): Boolean {
        return context
            .getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .getBoolean(KEY_ENABLED, false)
    }

    /**
     * Returns an empty string when no PIN has been saved.
     */
    fun getPin(context: Context): String {
        return context
            .getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .getString(KEY_PIN, "")
            .orEmpty()
    }

    fun enable(context: Context, pin: String) {
        context
            .getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit()
            .putBoolean(KEY_ENABLED, true)
            .putString(KEY_PIN, pin)
            .apply()
    }

    /**
     * Replaces only the PIN and leaves the enabled flag unchanged.
     */
    fun changePin(context: Context, pin: String) {
        context
            .getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit()
            .putString(KEY_PIN, pin)
            .apply()
    }

    /**
     * Clears only the flag, so the old PIN stays stored and getPin still returns it after
     * disabling.
     */
    fun disable(context: Context) {
        context
            .getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit()
            .putBoolean(KEY_ENABLED, false)
            .apply()
    }
}
