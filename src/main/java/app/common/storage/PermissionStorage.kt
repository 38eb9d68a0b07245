/*
 * Keeps per-app permission flags in private preferences under "<appId>.asked" and
 * "<appId>.granted". setConfirmed writes the same flag that isGranted reads, and that flag
 * defaults to false.
 */
package app.common.storage

import android.content.Context

class PermissionStorage(context: Context) {
    private val prefs = context.getSharedPreferences("appboxo_permissions", Context.MODE_PRIVATE)

    fun setAsked(appId: String, asked: Boolean) = prefs.edit().putBoolean("$appId.asked", asked).apply()

    fun isGranted(appId: String) = prefs.getBoolean("$appId.granted", false)

    fun setConfirmed(appId: String, confirmed: Boolean) = prefs.edit().putBoolean("$appId.granted", confirmed).apply()
}
