/*
 * Small UI helpers: a lazy view lookup, and builders that turn bridge models into platform dialogs
 * reporting the chosen item's id.
 */
package app.common.util

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import app.bridge.model.ActionSheetModel
import app.bridge.model.AlertModel

/**
 * findViewById waits until first access, so this works as a property delegate declared before
 * setContentView.
 */
fun <T : View> bind(activity: Activity, id: Int) = lazy { activity.findViewById<T>(id) }

fun AlertModel.showAlertDialog(context: Context, onAction: (Int, Int) -> Unit) {
    val buttons = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
    // The dialog is shown first so that each button's listener can dismiss it. Buttons added
    // afterwards still appear in the shown view.
    val dialog = AlertDialog.Builder(context).setTitle(title).setMessage(message).setView(buttons).show()
    actions.forEach { action ->
        buttons.addView(Button(context).apply {
            text = action.label
            setOnClickListener {
                dialog.dismiss()
                onAction(requestId, action.id)
            }
        })
    }
}

fun ActionSheetModel.showSheet(context: Context, onOption: (Int) -> Unit) {
    AlertDialog.Builder(context)
        .setTitle(header)
        .setItems(options.map { it.label }.toTypedArray()) { _, which -> onOption(options[which].id) }
        .show()
}
