/*
 * Runs the host-side start against a real server. It sets the config from system properties, opens
 * the mini app and builds its screen, then prints the status, header text and loaded URL once
 * loading ends or 15 seconds pass.
 */
package example

import android.os.Looper.getMainLooper
import android.webkit.WebView
import android.widget.TextView
import app.loading.LoadState.LOADING_MINIAPP_SETTINGS
import com.appboxo.appboxo.R
import com.appboxo.sdk.*
import com.appboxo.ui.main.AppboxoActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf

// The README's start, not a test: the host's part, against -Dhost, -DclientId and -DappId.
@RunWith(RobolectricTestRunner::class)
class ExampleStart {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        // A missing property gives null, which Config's non-null parameters reject with an
        // exception.
        Appboxo.config = Config(System.getProperty("clientId"), System.getProperty("host"))
        MiniApp(System.getProperty("appId"), "", "").open(app)
        val activity = Robolectric.buildActivity(AppboxoActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val status = activity.viewModel.statusLiveData
        val end = System.currentTimeMillis() + 15000
        // The loop runs only while the status is exactly loading, so a status still null ends it
        // at once.
        while (status.value?.first == LOADING_MINIAPP_SETTINGS && System.currentTimeMillis() < end) shadowOf(getMainLooper()).idle()
        // Prints null for any value not yet set.
        println("status: " + status.value?.first)
        println("app bar: " + activity.findViewById<TextView>(R.id.app_bar).text)
        println("loaded url: " + shadowOf(activity.findViewById<WebView>(R.id.web_view)).lastLoadedUrl)
    }
}
