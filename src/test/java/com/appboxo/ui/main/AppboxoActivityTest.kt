/*
 * Drives the whole mini app screen under Robolectric against a local MockWebServer. Each test
 * opens the activity with a queued settings response, posts bridge messages straight to the
 * registered JsBridge, clicks the resulting dialogs and views, and checks the script last
 * evaluated in the WebView. Helpers share the server, the permission store and the current
 * activity, so open must run before any helper that reads the activity. Settings view models are
 * also built apart from the activity to check fetching, caching and error states.
 */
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
    // Started when the test instance is built, so its URL exists before init sets the config. Each
    // test gets its own server, shut down in tearDown.
    private val server = MockWebServer().apply { start() }
    private val app = RuntimeEnvironment.getApplication()
    private val permissions = PermissionStorage(app)
    private lateinit var activity: AppboxoActivity
    private val webView get() = shadowOf(activity.findViewById<WebView>(R.id.web_view))
    private val event get() = webView.lastEvaluatedJavascript
    // The page address placed in every settings body. The screen is expected to load it on
    // success.
    private val url = server.url("/app").toString()

    init {
        // Trimming drops the root URL's trailing slash, so the configured host ends without one.
        Appboxo.config = Config("client", server.url("/").toString().trimEnd('/'))
    }

    @After
    fun tearDown() = server.shutdown()

    private fun settings(name: String = "Demo", verification: String = "verified", availability: Int = 1) = MockResponse()
        .setBody("""{"availability":$availability,"verification":"$verification","url":"$url","info":{"name":"$name"},"theme":{"accent_color":"#336699"}}""")

    private fun error(code: Int, body: String = "") = MockResponse().setResponseCode(code).setBody(body)

    // Runs queued main-looper tasks until the condition holds or 15 seconds pass. It returns
    // without failing on timeout, leaving the next assertion to fail.
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15000
        while (!done() && System.currentTimeMillis() < end) shadowOf(getMainLooper()).idle()
    }

    // Queues the settings response and opens the mini app through its public entry. It then builds
    // the activity from the intent that open started and waits until loading has ended.
    private fun open(response: MockResponse = settings()) {
        server.enqueue(response)
        MiniApp("app", "", "").open(app)
        activity = buildActivity(AppboxoActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        waitFor { activity.viewModel.statusLiveData.value?.first != LOADING_MINIAPP_SETTINGS }
    }

    // Builds a separate view model for app id "app" in the given store. With a response, it queues
    // it, forces a fetch and waits for a non-loading state. Without one, it returns right after
    // creation.
    private fun model(store: ViewModelStore = ViewModelStore(), response: MockResponse? = null) =
        ViewModelProvider(store, MiniAppViewModelFactory(app, "app")).get(MiniAppViewModel::class.java).apply {
            if (response != null) {
                server.enqueue(response)
                fetchSettings(true)
                waitFor { statusLiveData.value?.first != LOADING_MINIAPP_SETTINGS }
            }
        }

    // Calls the bridge as the page would, but without running any JavaScript. The empty-object
    // default suits message types that read no fields.
    private fun post(type: String, data: String = "{}") =
        (webView.getJavascriptInterface("JsBridge") as JsBridge).postMessage(type, data)

    // The id is inserted raw, so "5" sends a JSON number and "\"r\"" sends a JSON string.
    private fun confirm(id: String) = post("showConfirmBox", """{"request_id": $id, "message": "Pay?"}""")
    // The first child of the window's content frame, which is the view passed to setContentView.
    private fun Window.content() = decorView.findViewById<ViewGroup>(android.R.id.content).getChildAt(0)
    // Clicks a child of the latest dialog's content by index, then runs the main looper so posted
    // work finishes. On a ConfirmSheet, index 1 is cancel and 2 is confirm.
    private fun press(index: Int) {
        (ShadowDialog.getLatestDialog().window!!.content() as ViewGroup).getChildAt(index).performClick()
        shadowOf(getMainLooper()).idle()
    }
    private fun text(id: Int) = activity.findViewById<TextView>(id).text
    private fun child(id: Int, index: Int) = activity.findViewById<ViewGroup>(id).getChildAt(index)
    // The next intent this activity started for a result, together with its request code.
    private fun started() = shadowOf(activity).nextStartedActivityForResult

    @Test
    fun opensMiniApp() {
        open()
        // The first recorded request is the settings fetch for app id "app" with the configured
        // client id.
        assertEquals("/api/v1/miniapps/app/settings/?client_id=client", server.takeRequest().path)
        assertEquals("Demo", text(R.id.app_bar))
        assertEquals(url, webView.lastLoadedUrl)
    }

    @Test
    fun storedSettingsAnswerForOneDay() {
        open()
        val stored = app.getSharedPreferences("appboxo_settings", 0)
        // 82800000 ms is 23 hours, so the saved copy is under a day old. A fresh view model is
        // expected to answer from the store.
        stored.edit().putLong("app.time", System.currentTimeMillis() - 82800000).commit()
        assertEquals("Demo", model().getInfoName())
        // A timestamp of 1 makes the saved copy far older than a day. A plain model is then
        // expected to refetch on its own and pick up "Old".
        stored.edit().putLong("app.time", 1).commit()
        server.enqueue(settings("Old"))
        model().apply { waitFor { getInfoName() == "Old" } }
        assertEquals("New", model(response = settings("New")).getInfoName())
        // Three requests: the open, the refetch of the stale copy, and the forced fetch returning
        // "New". The read of the recent copy made none.
        assertEquals(3, server.requestCount)
    }

    @Test
    fun settingsErrors() {
        open()
        val states = listOf(
            error(404, """{"message": "Gone"}"""), settings(verification = "unverified"), error(200, "{}"),
            error(500), MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE)
        ).map { model(response = it).statusLiveData.value }
        // Only the 404 carries a server message. The unverified app counts as not available, an
        // empty 200 and a 500 as default errors, and no answer as an internet error.
        assertEquals(listOf(NOT_AVAILABLE_ERROR to "Gone", NOT_AVAILABLE_ERROR to "", DEFAULT_ERROR to "",
            DEFAULT_ERROR to "", INTERNET_ERROR to ""), states)
        // After all the failed fetches, the last good settings still answer.
        assertEquals("Demo", model().getInfoName())
    }

    @Test
    fun screenShowsErrors() {
        // A 404 with a message is expected on the app bar, together with an error toast.
        open(error(404, """{"message": "Gone"}"""))
        assertEquals("Gone", text(R.id.app_bar))
        assertEquals("ERROR", ShadowToast.getTextOfLatestToast())
        // Opening again replaces activity. Availability 0 is expected to show the not-available
        // text and load no page.
        open(settings(availability = 0))
        assertEquals(app.getString(R.string.not_available), text(R.id.app_bar))
        assertNull(webView.lastLoadedUrl)
    }

    @Test
    fun miniAppLifecycle() {
        open()
        // Closing through the registry is expected to finish the screen. A new model for the
        // closed app then reports an error value.
        Appboxo.getMiniApp("app")!!.close()
        assertTrue(activity.isFinishing)
        assertEquals("MiniApp is null", model().errorLiveData.value)
        val store = ViewModelStore()
        MiniApp("app", "", "").open(app)
        // Creating a model in a store and then clearing that store is expected to drop the
        // registered app.
        model(store)
        store.clear()
        assertNull(Appboxo.getMiniApp("app"))
    }

    @Test
    fun aboutAndSettingsScreens() {
        open()
        // Index 0 is About and index 1 is Settings, the order in which ActionButtonsView adds
        // them.
        child(R.id.action_buttons, 0).performClick()
        val about = buildActivity(MiniappAboutActivity::class.java, shadowOf(activity).nextStartedActivity).setup()
        assertEquals("Demo", (about.get().window.content() as TextView).text)
        child(R.id.action_buttons, 1).performClick()
        val settings = buildActivity(MiniappSettingsActivity::class.java, shadowOf(activity).nextStartedActivity).setup()
        val switch = settings.get().window.content() as Switch
        assertFalse(switch.isChecked)
        // A click toggles the switch, which writes the granted flag straight to storage.
        switch.performClick()
        assertTrue(permissions.isGranted("app"))
    }

    @Test
    fun confirmBox() {
        open()
        // Marks the app as already asked before the first box.
        permissions.setAsked("app", true)
        confirm("5")
        // Cancelling request 5 is expected to send a client_error event. Confirming request 6 is
        // expected to send a result and record the permission as granted.
        press(1)
        assertTrue(event.contains("request_id: 5,") && event.contains("'client_error'"))
        confirm("6")
        press(2)
        assertTrue(event.contains("request_id: 6 ") && permissions.isGranted("app"))
        // A string id is expected to stay quoted in the event.
        confirm("\"r\"")
        assertTrue(event.contains("request_id: \"r\""))
    }

    @Test
    fun barsAndBackground() {
        open()
        post("setTabBar", """{"tabs": [{"id": 1, "label": "Home"}, {"id": 7, "label": "Cart"}]}""")
        // The second tab is Cart, so its id 7 is expected to reach the page.
        child(R.id.bottom_nav, 1).performClick()
        assertTrue(event.contains("tabId: 7"))
        post("setNavigationBar", """{"title": "Shop", "background_color": "#112233"}""")
        post("setActionButtons", """{"color": "#445566"}""")
        post("setBackgroundColor", """{"color": "#778899"}""")
        assertEquals("Shop", text(R.id.app_bar))
        // Colors parse with full alpha, so #112233 becomes 0xFF112233.
        assertEquals(0xFF112233.toInt(), (activity.findViewById<View>(R.id.app_bar).background as ColorDrawable).color)
        assertEquals(0xFF445566.toInt(), (child(R.id.action_buttons, 1) as TextView).currentTextColor)
        assertEquals(0xFF778899.toInt(), (activity.findViewById<View>(R.id.root).background as ColorDrawable).color)
    }

    @Test
    fun loading() {
        open()
        post("setLoading", """{"loading": true}""")
        val dialog = ShadowDialog.getLatestDialog()
        // setLoading true is expected to show a ProgressDialog, and false to dismiss that same
        // dialog.
        assertTrue(dialog is ProgressDialog && dialog.isShowing)
        post("setLoading", """{"loading": false}""")
        assertFalse(dialog.isShowing)
    }

    // Builds the scanner from the intent the screen started and feeds it the picture as the camera
    // result. It then hands the scanner's result code and intent back to the screen under the
    // original request.
    private fun scan(picture: Bitmap) {
        val started = started()
        val scanner = shadowOf(buildActivity(QRScannerActivity::class.java, started.intent).setup().get())
        scanner.receiveResult(scanner.nextStartedActivity, RESULT_OK, Intent().putExtra("data", picture))
        shadowOf(activity).receiveResult(started.intent, scanner.resultCode, scanner.resultIntent)
    }

    @Test
    fun qrReader() {
        open()
        post("openQrScanner")
        // Cancelling the camera sheet is expected to report a rejected failure to the page.
        press(1)
        assertTrue(event.contains("AppBoxoWebAppOpenQRCodeReaderFailed") && event.contains("rejected\"}"))
        post("openQrScanner")
        // Confirming the sheet is expected to start the scanner for a result.
        press(2)
        val code = QRCodeWriter().encode("hello", BarcodeFormat.QR_CODE, 200, 200)
        // Index it maps to column it % 200 and row it / 200, and set cells become black.
        val pixels = IntArray(200 * 200) { if (code[it % 200, it / 200]) Color.BLACK else Color.WHITE }
        scan(Bitmap.createBitmap(pixels, 200, 200, Bitmap.Config.ARGB_8888))
        assertTrue(event.contains("code_data: \"hello\""))
        // With permission already granted, no sheet is pressed. A blank picture is then expected
        // to produce a decode failure.
        permissions.setConfirmed("app", true)
        post("openQrScanner")
        scan(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888))
        assertTrue(event.contains("AppBoxoWebAppOpenQRCodeReaderFailed"))
    }

    @Test
    fun actionSheetAndAlert() {
        open()
        post("showActionSheet", """{"header": "Pick", "options": [{"id": 3, "label": "A"}, {"id": 4, "label": "B"}]}""")
        // Clicking item 1 picks option B, whose id 4 is expected to reach the page.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1)
        assertTrue(event.contains("id: 4}"))
        post("showAlert", """{"request_id": 9, "title": "T", "message": "M", "actions": [{"id": 1, "label": "OK"}, {"id": 2, "label": "No"}]}""")
        (shadowOf(ShadowAlertDialog.getLatestAlertDialog()).view as ViewGroup).getChildAt(1).performClick()
        // Index 1 of the alert's button column is the No action, so request 9 with id 2 is
        // expected.
        assertTrue(event.contains("request_id: 9, id: 2}"))
    }

    @Test
    fun images() {
        open()
        // The gallery fetches this queued body for its only image URL.
        server.enqueue(MockResponse().setBody("x"))
        post("showImages", """{"images": ["${server.url("/a.png")}"]}""")
        val started = started()
        val gallery = shadowOf(buildActivity(GalleryActivity::class.java, started.intent).setup().get())
        // Waits until the gallery sets RESULT_OK, then delivers that result to the screen with no
        // data. The page is expected to get result true.
        waitFor { gallery.resultCode == RESULT_OK }
        shadowOf(activity).receiveResult(started.intent, gallery.resultCode, null)
        assertTrue(event.contains("{result: true}"))
    }
}
