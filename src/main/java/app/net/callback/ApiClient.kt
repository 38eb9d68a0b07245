/*
 * Shared networking pieces: a main-thread Handler for each ApiClient, one OkHttpClient for the
 * process, and a success or error callback.
 */
package app.net.callback

import android.os.Handler
import android.os.Looper
import okhttp3.OkHttpClient

class ApiClient {
    val handler = Handler(Looper.getMainLooper())
}

object HttpClient {
    val client = OkHttpClient()
}

interface ResultCallback {
    fun onError(e: Exception)
    fun onSuccess(data: Any?)
}
