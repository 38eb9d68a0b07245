/*
 * Implements the web app's view contract on top of an activity: calls from the bridge show native
 * sheets, dialogs, bars and screens, and every outcome goes back to the page as JavaScript run
 * through evaluateJavascript. Replies are window CustomEvents named 'AppBoxoWebAppEvent' whose
 * detail.type names the request, built inline or by JsEventBuilder. Per-app consent in
 * PermissionStorage, keyed by viewModel.appId, decides whether confirm and camera requests skip
 * their sheet. Results from the QR scanner and gallery arrive later through callbacks stored on
 * ActivityResultHost, so each callback is set before its activity starts.
 */
package app.loading.report

import android.content.Intent
import android.graphics.Color
import android.view.View

import app.loading.MiniAppViewModel
import com.appboxo.appboxo.R
import com.appboxo.ui.gallery.GalleryActivity
import com.appboxo.ui.main.AppboxoActivity
import com.appboxo.ui.qrscanner.QRScannerActivity
import com.appboxo.ui.view.ActionButtonsView
import com.appboxo.ui.view.AppboxoAppBar
import com.appboxo.ui.view.BottomTabLayout
import org.json.JSONObject

import app.common.util.bind
import app.common.util.showAlertDialog
import app.common.util.showSheet
import app.common.storage.PermissionStorage
import app.bridge.JsEventBuilder
import app.bridge.contract.WebAppView
import app.bridge.model.ActionButtonsModel
import app.bridge.model.ActionSheetModel
import app.bridge.model.AlertModel
import app.bridge.model.NavigationBarModel
import app.bridge.model.TabBarModel
import app.dialog.CameraSheet
import app.dialog.CameraSource
import app.dialog.ConfirmSheet
import app.dialog.ProgressDialog
import app.result.ActivityResultHost

/**
 * evaluateJavascript is the one channel back to the page, and it is internal so TabClickReference
 * can send tab clicks through the same presenter.
 */
internal class WebAppPresenter(
    private val activity: AppboxoActivity,
    @JvmField internal val viewModel: MiniAppViewModel,
    private val permissionsStorage: PermissionStorage,
    private val forResult: ActivityResultHost,
    internal val evaluateJavascript: (String) -> Unit
) : WebAppView {

    /**
     * Created on first use, so a presenter that never reports loading never builds the dialog.
     */
    private val progressDialog: ProgressDialog by lazy { ProgressDialog(activity) }
    /**
     * Views are found in the activity by id through bind and filled by the set methods below.
     */
    private val rootView by bind<View>(activity, R.id.root)
    private val bottomTabLayout by bind<BottomTabLayout>(activity, R.id.bottom_nav)
    val appBar by bind<AppboxoAppBar>(activity, R.id.app_bar)
    private val actionButtons by bind<ActionButtonsView>(activity, R.id.action_buttons)

    /**
     * Replies with the request id alone on success and adds error_type 'client_error' when the
     * user cancels. When consent is already granted for this app, the success event goes out at
     * once with no sheet, and message is unused.
     */
    override fun showConfirmBox(requestId: String, message: String) {
        // Quoted once here and reused by all three replies below.
        val requestIdLiteral = jsLiteral(requestId)
        if (permissionsStorage.isGranted(viewModel.appId)) {
            evaluateJavascript(
                " \n                window.dispatchEvent(new window.CustomEvent('AppBoxoWebAppEvent', { \n" +
                        "                    bubbles: false, \n" +
                        "                    cancelable: false, \n" +
                        "                    detail: { \n" +
                        "                        type: 'AppBoxoWebAppShowConfirmBox', \n" +
                        "                        data: { \n" +
                        "                            request_id: $requestIdLiteral \n" +
                        "                        }\n" +
                        "                    }\n" +
                        "                }))\n" +
                        "                "
            )
        } else {
            ConfirmSheet(
                activity,
                viewModel.appTitle,
                message,
                viewModel.miniAppSettings.theme.accentColor
            )
                .apply {
                    // cancel(), unlike dismiss(), triggers the cancel listener set below, so both
                    // pressing cancel and backing out send the client_error reply.
                    cancelListener = {
                        cancel()
                    }
                    // Stores consent for the app before replying, then dismisses, which does not
                    // fire the cancel listener, so only the success event is sent.
                    confirmListener = {
                        permissionsStorage.setConfirmed(viewModel.appId, true)
                        dismiss()
                        evaluateJavascript(
                            " \n                window.dispatchEvent(new window.CustomEvent('AppBoxoWebAppEvent', { \n" +
                                    "                    bubbles: false, \n" +
                                    "                    cancelable: false, \n" +
                                    "                    detail: { \n" +
                                    "                        type: 'AppBoxoWebAppShowConfirmBox', \n" +
                                    "                        data: { \n" +
                                    "                            request_id: $requestIdLiteral \n" +
                                    "                        }\n" +
                                    "                    }\n" +
                                    "                }))\n" +
                                    "                "
                        )
                    }
                    // Covers every way the sheet is cancelled, giving the page an error reply in
                    // place of silence.
                    setOnCancelListener {
                        evaluateJavascript(
                            " \n                window.dispatchEvent(new window.CustomEvent('AppBoxoWebAppEvent', { \n" +
                                    "                    bubbles: false, \n" +
                                    "                    cancelable: false, \n" +
                                    "                    detail: { \n" +
                                    "                        type: 'AppBoxoWebAppShowConfirmBox', \n" +
                                    "                        data: { \n" +
                                    "                            request_id: $requestIdLiteral,\n" +
                                    "                            error_type: 'client_error'\n" +
                                    "                        }\n" +
                                    "                    }\n" +
                                    "                }))\n" +
                                    "                "
                        )
                    }
                }
                .show()
        }
    }

    /**
     * Numbers go into the script bare and anything else goes in as a quoted JSON string. For
     * example, '42' stays 42 and abc becomes "abc" with quotes, so the id keeps its type on the
     * page.
     */
    private fun jsLiteral(value: String): String =
        if (value.toBigDecimalOrNull() != null) value else JSONObject.quote(value)

    override fun setTabBar(tabBar: TabBarModel) {
        bottomTabLayout.set(tabBar)
    }

    override fun setNavigationBar(navigationBar: NavigationBarModel) = appBar.set(navigationBar)

    override fun setActionButtons(actionButtons: ActionButtonsModel) = this.actionButtons.set(actionButtons)

    /**
     * true shows the shared progress dialog and false dismisses it; repeated calls act on the same
     * instance.
     */
    override fun setLoading(loading: Boolean) {
        if (loading) {
            progressDialog.show()
        } else {
            progressDialog.dismiss()
        }
    }

    /**
     * With consent already granted the scanner opens directly. Otherwise a camera sheet asks
     * first, and a denial answers with the failed event, so the page gets a reply either way.
     */
    override fun openQrScanner() {
        if (permissionsStorage.isGranted(viewModel.appId)) {
            qrScanAction()
        } else {
            CameraSheet(
                activity,
                viewModel.miniAppSettings.theme,
                CameraSource.CAMERA
            ).apply {
                // Granting leads to the same scan path as prior consent.
                onGranted = {
                    qrScanAction()
                }
                onDenied = {
                    evaluateJavascript(
                        JsEventBuilder.build(
                            "AppBoxoWebAppOpenQRCodeReaderFailed",
                            "{error_type: \"error\", error_data: \"QR code read rejected\"}"
                        )
                    )
                }
            }
                .show()
        }
    }

    /**
     * Launches the scanner and records that the app was asked.
     */
    private fun qrScanAction() {
        // The handler is stored before the scanner starts, so it is in place when the result comes
        // back.
        forResult.onQrResult = { qrCodeData ->
            evaluateJavascript(
                if (qrCodeData != null) {
                    // quote() escapes the scanned text so it stays a single JS string literal
                    "\n" +
                            "            window.dispatchEvent(new window.CustomEvent('AppBoxoWebAppEvent', {\n" +
                            "                    bubbles: false,\n" +
                            "                    cancelable: false,\n" +
                            "                    detail: {\n" +
                            "                        type: 'AppBoxoWebAppOpenQRCodeReaderResult',\n" +
                            "                        data: {\n" +
                            "                            code_data: ${JSONObject.quote(qrCodeData)}\n" +
                            "                        }\n" +
                            "                    }\n" +
                            "                }))\n" +
                            "            "
                } else {
                    // A null result sends the same failed event and error text as a denial in the
                    // camera sheet.
                    JsEventBuilder.build(
                        "AppBoxoWebAppOpenQRCodeReaderFailed",
                        "{error_type: \"error\", error_data: \"QR code read rejected\"}"
                    )
                }
            )
        }
        forResult.activity.startActivityForResult(
            Intent(forResult.activity, QRScannerActivity::class.java),
            forResult.qrScannerRequestCode
        )
        // Recorded after the launch, on both the direct path and the sheet's granted path.
        permissionsStorage.setAsked(viewModel.appId, true)
    }

    /**
     * The clicked item's id is placed in the payload as given; for example, 3 gives { id: 3}.
     */
    override fun showActionSheet(actionSheet: ActionSheetModel) = actionSheet.showSheet(activity) {
        evaluateJavascript(
            JsEventBuilder.build("AppBoxoWebAppActionSheetItemClick", "{ id: $it}")
        )
    }

    /**
     * Both the request id and the chosen button id are inserted into the payload unquoted.
     */
    override fun showAlert(alert: AlertModel) = alert.showAlertDialog(activity) { requestId, id ->
        evaluateJavascript(JsEventBuilder.build("AppBoxoWebAppShowAlert", "{ request_id: $requestId, id: $id}"))
    }

    override fun showImages(images: List<String>) {
        // Set before the gallery starts, and whatever it returns is inserted as the result value
        // as is.
        forResult.onImagesResult = {
            evaluateJavascript(JsEventBuilder.build("AppBoxoWebAppShowImages", "{result: $it}"))
        }
        // ArrayList(images) builds the ArrayList that putStringArrayListExtra takes, and the list
        // is passed under the 'images' key.
        forResult.activity.startActivityForResult(
            Intent(forResult.activity, GalleryActivity::class.java)
                .putStringArrayListExtra("images", ArrayList(images)),
            forResult.galleryRequestCode
        )
    }

    /**
     * Color.parseColor accepts forms such as '#RRGGBB' or '#AARRGGBB' and throws
     * IllegalArgumentException on a string it cannot parse.
     */
    override fun setBackgroundColor(color: String) = rootView.setBackgroundColor(Color.parseColor(color))
}
