/*
 * A plain dialog with a message and two buttons: cancel, then confirm in the accent color. Each
 * button only calls its replaceable listener and does nothing else.
 */
package app.dialog

import android.app.Dialog
import android.content.Context
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.appboxo.appboxo.R

open class ConfirmSheet(context: Context, title: String, message: String, accentColor: Int) : Dialog(context) {
    /**
     * Both listeners are read at click time, not captured when the sheet is built, so a subclass
     * can assign them in its own init after this one runs. The defaults do nothing, so a bare
     * sheet stays open after a click.
     */
    var cancelListener: () -> Unit = {}
    var confirmListener: () -> Unit = {}

    init {
        setTitle(title)
        setContentView(LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            // Child order is message at 0, cancel at 1 and confirm at 2. The tests press buttons
            // by these indexes.
            addView(TextView(context).apply { text = message })
            addView(Button(context).apply {
                setText(R.string.cancel)
                setOnClickListener { cancelListener() }
            })
            addView(Button(context).apply {
                setText(R.string.confirm)
                setTextColor(accentColor)
                setOnClickListener { confirmListener() }
            })
        })
    }
}
