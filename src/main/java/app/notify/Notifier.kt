/*
 * Shows a short toast whose text is the level's name, such as "ERROR", using the given view's
 * context.
 */
package app.notify

import android.view.View
import android.widget.Toast
import app.common.Level

object Notifier {
    @JvmStatic
    fun notify(view: View, level: Level) {
        Toast.makeText(view.context, level.name, Toast.LENGTH_SHORT).show()
    }
}
