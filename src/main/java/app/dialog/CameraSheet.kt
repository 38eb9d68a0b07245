/*
 * A ConfirmSheet asking for camera access, titled with the source name and tinted with the theme
 * accent. Both buttons dismiss it before running onGranted or onDenied.
 */
package app.dialog

import android.content.Context
import app.net.Theme
import com.appboxo.appboxo.R

enum class CameraSource { CAMERA }

class CameraSheet(context: Context, theme: Theme, source: CameraSource) : ConfirmSheet(
    context,
    source.name,
    context.getString(R.string.camera_request),
    theme.accentColor
) {
    var onGranted: () -> Unit = {}
    var onDenied: () -> Unit = {}

    init {
        confirmListener = {
            dismiss()
            onGranted()
        }
        cancelListener = {
            dismiss()
            onDenied()
        }
    }
}
