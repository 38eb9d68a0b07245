/*
 * Routes activity results by request code to two replaceable callbacks: QR results as text,
 * gallery results as success or not. Any other code is dropped.
 */
package app.result

import android.app.Activity
import android.content.Intent

class ActivityResultHost(val activity: Activity) {
    val qrScannerRequestCode = 1
    val galleryRequestCode = 2
    var onQrResult: (String?) -> Unit = {}
    var onImagesResult: (Boolean) -> Unit = {}

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // The text is null when no intent or no qr_code extra came back. The result code is
            // not checked here.
            qrScannerRequestCode -> onQrResult(data?.getStringExtra("qr_code"))
            galleryRequestCode -> onImagesResult(resultCode == Activity.RESULT_OK)
        }
    }
}
