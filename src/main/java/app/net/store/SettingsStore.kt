/*
 * Persists each mini app's settings text and save time in private preferences, under the app id
 * and "<appId>.time". Reads parse the stored text again.
 */
package app.net.store

import android.content.Context
import app.net.MiniAppSettings
import app.net.parseSettings

interface SettingsStore {
    fun getSettings(appId: String): MiniAppSettings?
    fun saveSettings(appId: String, settings: MiniAppSettings)
    fun getTimestamp(appId: String): Long
    fun getTitle(): String
}

class SettingsStoreImpl(private val context: Context) : SettingsStore {
    private val prefs = context.getSharedPreferences("appboxo_settings", Context.MODE_PRIVATE)

    /**
     * Parses again on every call. An app that was never saved gives null.
     */
    override fun getSettings(appId: String) = prefs.getString(appId, null)?.let { parseSettings(it) }

    override fun saveSettings(appId: String, settings: MiniAppSettings) {
        // The save time is written together with the text, so the two stay paired.
        prefs.edit().putString(appId, settings.json).putLong("$appId.time", System.currentTimeMillis()).apply()
    }

    /**
     * Returns 0 when the app was never saved.
     */
    override fun getTimestamp(appId: String) = prefs.getLong("$appId.time", 0)

    /**
     * The host application's label, not the mini app's name.
     */
    override fun getTitle() = context.applicationInfo.loadLabel(context.packageManager).toString()
}
