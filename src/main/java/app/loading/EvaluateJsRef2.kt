package app.loading

import com.appboxo.ui.main.AppboxoActivity

/**
 * Same forwarding as EvaluateJsRef: each script goes to evaluateJavascript.
 */
internal class EvaluateJsRef2(private val activity: AppboxoActivity) : (String) -> Unit {

    override fun invoke(script: String) {
        activity.evaluateJavascript(script)
    }
}
