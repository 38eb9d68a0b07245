package app.loading

import com.appboxo.ui.main.AppboxoActivity

/**
 * Another (String) -> Unit wrapper around the activity's evaluateJavascript.
 */
internal class EvaluateJsRef3(private val activity: AppboxoActivity) : (String) -> Unit {

    override fun invoke(script: String) {
        activity.evaluateJavascript(script)
    }
}
