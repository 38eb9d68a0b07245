package com.appboxo.ui.main

import android.app.Activity.RESULT_OK
import android.content.Intent
import android.graphics.*
import android.graphics.drawable.ColorDrawable
import android.os.Looper.getMainLooper
import android.view.*
import android.webkit.WebView
import android.widget.*
import androidx.lifecycle.*
import app.bridge.JsBridge
import app.common.storage.PermissionStorage
import app.dialog.ProgressDialog
import app.loading.LoadState.*
import app.loading.*
import com.appboxo.appboxo.R
import com.appboxo.sdk.*
import com.appboxo.ui.about.MiniappAboutActivity
import com.appboxo.ui.gallery.GalleryActivity
import com.appboxo.ui.qrscanner.QRScannerActivity
import com.appboxo.ui.settings.MiniappSettingsActivity
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import okhttp3.mockwebserver.*
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.Robolectric.buildActivity
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*

@RunWith(RobolectricTestRunner::class)
class AppboxoActivityTest {
    private val server = MockWebServer().apply { start() }
    private val app = RuntimeEnvironment.getApplication()
    private val permissions = PermissionStorage(app)
    private lateinit var activity: AppboxoActivity
    private val webView get() = shadowOf(activity.findViewById<WebView>(R.id.web_view))
    private val event get() = webView.lastEvaluatedJavascript
    private val url = server.url("/app").toString()

    init {
        Appboxo.config = Config("client", server.url("/").toString().trimEnd('/'))
    }

    @After
    fun tearDown() = server.shutdown()

    private fun settings(name: String = "Demo", verification: String = "verified", availability: Int = 1) = MockResponse()
        .setBody("""{"availability":$availability,"verification":"$verification","url":"$url","info":{"name":"$name"},"theme":{"accent_color":"#336699"}}""")

    private fun error(code: Int, body: String = "") = MockResponse().setResponseCode(code).setBody(body)

    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15000
        while (!done() && System.currentTimeMillis() < end) shadowOf(getMainLooper()).idle()
    }

    private fun open(response: MockResponse = settings()) {
        server.enqueue(response)
        MiniApp("app", "", "").open(app)
        activity = buildActivity(AppboxoActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        waitFor { activity.viewModel.statusLiveData.value?.first != LOADING_MINIAPP_SETTINGS }
    }

    private fun model(store: ViewModelStore = ViewModelStore(), response: MockResponse? = null) =
        ViewModelProvider(store, MiniAppViewModelFactory(app, "app")).get(MiniAppViewModel::class.java).apply {
            if (response != null) {
                server.enqueue(response)
                fetchSettings(true)
                waitFor { statusLiveData.value?.first != LOADING_MINIAPP_SETTINGS }
            }
        }

    private fun text(id: Int) = activity.findViewById<TextView>(id).text

    @Test
    fun opensMiniApp() {
        open()
        assertEquals("/api/v1/miniapps/app/settings/?client_id=client", server.takeRequest().path)
        assertEquals("Demo", text(R.id.app_bar))
        assertEquals(url, webView.lastLoadedUrl)
    }

    @Test
    fun storedSettingsAnswerForOneDay() {
        open()
        val stored = app.getSharedPreferences("appboxo_settings", 0)
        stored.edit().putLong("app.time", System.currentTimeMillis() - 82800000).commit()
        assertEquals("Demo", model().getInfoName())
        stored.edit().putLong("app.time", 1).commit()
        server.enqueue(settings("Old"))
        model().apply { waitFor { getInfoName() == "Old" } }
        assertEquals("New", model(response = settings("New")).getInfoName())
        assertEquals(3, server.requestCount)
    }

    @Test
    fun settingsErrors() {
        open()
        val states = listOf(
            error(404, """{"message": "Gone"}"""), settings(verification = "unverified"), error(200, "{}"),
            error(500), MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE)
        ).map { model(response = it).statusLiveData.value }
        assertEquals(listOf(NOT_AVAILABLE_ERROR to "Gone", NOT_AVAILABLE_ERROR to "", DEFAULT_ERROR to "",
            DEFAULT_ERROR to "", INTERNET_ERROR to ""), states)
        assertEquals("Demo", model().getInfoName())
    }

    @Test
    fun screenShowsErrors() {
        open(error(404, """{"message": "Gone"}"""))
        assertEquals("Gone", text(R.id.app_bar))
        assertEquals("ERROR", ShadowToast.getTextOfLatestToast())
        open(settings(availability = 0))
        assertEquals(app.getString(R.string.not_available), text(R.id.app_bar))
        assertNull(webView.lastLoadedUrl)
    }

    @Test
    fun miniAppLifecycle() {
        open()
        Appboxo.getMiniApp("app")!!.close()
        assertTrue(activity.isFinishing)
        assertEquals("MiniApp is null", model().errorLiveData.value)
        val store = ViewModelStore()
        MiniApp("app", "", "").open(app)
        model(store)
        store.clear()
        assertNull(Appboxo.getMiniApp("app"))
    }
}
