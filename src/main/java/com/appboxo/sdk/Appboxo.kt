/*
 * Global SDK state: the config, a registry of opened mini apps keyed by id, and an error logger.
 */
package com.appboxo.sdk

import android.util.Log

class Config(val clientId: String, val host: String)

object Appboxo {
    /**
     * Reading it before it is assigned throws.
     */
    lateinit var config: Config
    internal val miniApps = HashMap<String, MiniApp>()

    fun getMiniApp(appId: String): MiniApp? = miniApps[appId]

    object logger {
        fun error(e: Throwable) {
            Log.e("Appboxo", e.message, e)
        }
    }
}
