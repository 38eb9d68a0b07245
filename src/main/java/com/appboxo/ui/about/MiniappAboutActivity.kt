/*
 * Shows the saved name of the mini app given by the intent's app id. It reads only the local
 * settings store, so with nothing saved the text is empty.
 */
package com.appboxo.ui.about

import android.app.Activity
import android.os.Bundle
import android.widget.TextView
import app.net.store.SettingsStoreImpl

class MiniappAboutActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val appId = intent.getStringExtra("appboxo_app_id").orEmpty()
        setContentView(TextView(this).apply {
            text = SettingsStoreImpl(this@MiniappAboutActivity).getSettings(appId)?.info?.name
        })
    }
}
