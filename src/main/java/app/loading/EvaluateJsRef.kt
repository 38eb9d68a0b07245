/*
 * Wraps an activity as a function that runs script text in it.
 */
package app.loading

import com.appboxo.ui.main.AppboxoActivity

internal class EvaluateJsRef(private val activity: AppboxoActivity) : (String) -> Unit {

    override fun invoke(script: String) {
        activity.evaluateJavascript(script)
    }
}
