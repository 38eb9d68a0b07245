/*
 * Hosts one mini app. It builds the view model for the app id in its intent, wires a presenter
 * between the WebView, the JS bridge, the header buttons and the tab bar, and renders each load
 * status. Success loads the settings' URL when the app is available, and any error state shows a
 * message and reports it. Activity results are forwarded to a shared host, so callbacks registered
 * on it receive them.
 */
package com.appboxo.ui.main

import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import app.bridge.JsBridge
import app.common.storage.PermissionStorage
import app.common.util.bind
import app.loading.EvaluateJsRef
import app.loading.LoadState
import app.loading.LoadState.*
import app.loading.MiniAppViewModel
import app.loading.MiniAppViewModelFactory
import app.loading.OpenAboutLambda
import app.loading.OpenSettingsLambda
import app.loading.report.ErrorReporter
import app.loading.report.TabClickReference
import app.loading.report.WebAppPresenter
import app.result.ActivityResultHost
import com.appboxo.appboxo.R
import com.appboxo.ui.view.ActionButtonsView
import com.appboxo.ui.view.BottomTabLayout

class AppboxoActivity : FragmentActivity() {
    /**
     * Not private, so code outside the activity can read the load state.
     */
    lateinit var viewModel: MiniAppViewModel
    private lateinit var presenter: WebAppPresenter
    private lateinit var resultHost: ActivityResultHost
    /**
     * Resolved lazily, so the view is looked up only after setContentView has run.
     */
    private val webView by bind<WebView>(this, R.id.web_view)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_appboxo)
        // A missing app id becomes the empty string rather than null.
        val factory = MiniAppViewModelFactory(application, intent.getStringExtra("appboxo_app_id").orEmpty())
        // The provider returns the same view model for this activity across configuration changes.
        // The factory is used only when none exists yet.
        viewModel = ViewModelProvider(this, factory).get(MiniAppViewModel::class.java)
        resultHost = ActivityResultHost(this)
        presenter = WebAppPresenter(this, viewModel, PermissionStorage(this), resultHost, EvaluateJsRef(this))
        // Script must be enabled for the page to run at all. The interface name "JsBridge" is the
        // global object the page calls.
        webView.settings.javaScriptEnabled = true
        webView.addJavascriptInterface(JsBridge(this, presenter), "JsBridge")
        findViewById<ActionButtonsView>(R.id.action_buttons).apply {
            onAbout = OpenAboutLambda(this@AppboxoActivity)
            onSettings = OpenSettingsLambda(this@AppboxoActivity)
        }
        findViewById<BottomTabLayout>(R.id.bottom_nav).onTabClick = TabClickReference(presenter)
        // Any error value ends the screen, whatever its content.
        viewModel.errorLiveData.observe(this) { finish() }
        // Each status is a pair of load state and server message.
        viewModel.statusLiveData.observe(this) { (state, message) -> show(state, message) }
    }

    private fun show(state: LoadState, message: String) {
        // The loading indicator shows only while settings load. Every other state hides it.
        presenter.setLoading(state == LOADING_MINIAPP_SETTINGS)
        when (state) {
            LOADING_MINIAPP_SETTINGS -> Unit
            // On success the header shows the app name and the page loads. An unavailable app gets
            // only the not-available text and no page.
            SUCCESS -> if (viewModel.isAvailable()) {
                presenter.appBar.text = viewModel.getInfoName()
                webView.loadUrl(viewModel.miniAppSettings.url)
            } else {
                presenter.appBar.setText(R.string.not_available)
            }
            else -> {
                // A non-empty server message wins. Otherwise the text is chosen by state, with any
                // state not listed falling back to the default error.
                presenter.appBar.text = message.ifEmpty {
                    getString(when (state) {
                        INTERNET_ERROR -> R.string.internet_error
                        NOT_AVAILABLE_ERROR -> R.string.not_available
                        else -> R.string.default_error
                    })
                }
                ErrorReporter(presenter).run()
            }
        }
    }

    /**
     * The script's result is discarded.
     */
    fun evaluateJavascript(script: String) = webView.evaluateJavascript(script, null)

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The super call comes first, then the result goes to the shared host.
        resultHost.onActivityResult(requestCode, resultCode, data)
    }
}
