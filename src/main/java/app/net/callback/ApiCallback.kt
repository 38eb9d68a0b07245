/*
 * Turns OkHttp results for the settings request into ResultCallback calls, each posted to the
 * ApiClient's handler; transport failures go to onError.
 */
package app.net.callback

import app.net.parseSettings
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONObject
import java.io.IOException

class ApiCallback(private val client: ApiClient, private val callback: ResultCallback): Callback {

    override fun onFailure(call: Call, e: IOException) {
        client.handler.post {
            callback.onError(e)
        }
    }

    override fun onResponse(call: Call, response: Response) {
        client.handler.post {
            try {
                // Codes 400 and above yield null settings with the body's message; a body lacking
                // a message field makes getString throw, which reaches onError.
                if (response.code >= 400) {
                    val json = JSONObject(response.body?.string() ?: "{}")
                    callback.onSuccess(null to json.getString("message"))
                } else {
                    callback.onSuccess(
                        parseSettings(
                            response.body?.string() ?: "{}"
                        ) to ""
                    )
                }
            } catch (e: Exception) {
                callback.onError(e)
            }
        }
    }
}
