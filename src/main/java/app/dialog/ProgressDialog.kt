/*
 * A bare dialog whose only content is a default ProgressBar, with no text or buttons.
 */
package app.dialog

import android.app.Dialog
import android.content.Context
import android.widget.ProgressBar

class ProgressDialog(context: Context) : Dialog(context) {
    init {
        setContentView(ProgressBar(context))
    }
}
