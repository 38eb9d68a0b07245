/*
 * Shows one switch for the app id in the intent, starting from the stored granted flag.
 */
package com.appboxo.ui.settings

import android.app.Activity
import android.os.Bundle
import android.widget.Switch
import app.common.storage.PermissionStorage
import com.appboxo.appboxo.R

class MiniappSettingsActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val appId = intent.getStringExtra("appboxo_app_id").orEmpty()
        val storage = PermissionStorage(this)
        setContentView(Switch(this).apply {
            setText(R.string.permission)
            isChecked = storage.isGranted(appId)
            // Each toggle writes at once through setConfirmed, the same flag that isGranted reads.
            setOnCheckedChangeListener { _, checked -> storage.setConfirmed(appId, checked) }
        })
    }
}
