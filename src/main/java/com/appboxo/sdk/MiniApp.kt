/*
 * Registers a mini app by id in the shared registry and launches its screen. close removes the
 * entry and then runs onDestroy.
 */
package com.appboxo.sdk

import android.content.Context
import android.content.Intent
import com.appboxo.ui.main.AppboxoActivity

class MiniApp(val appId: String, data: String, theme: String) {
    var onDestroy: () -> Unit = {}

    fun open(context: Context) {
        // The app is registered before the screen starts, so a lookup by the intent's app id can
        // find it.
        Appboxo.miniApps[appId] = this
        context.startActivity(
            Intent(context, AppboxoActivity::class.java)
                .putExtra("appboxo_app_id", appId)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }

    fun close() {
        Appboxo.miniApps.remove(appId)
        onDestroy()
    }
}
