/*
 * Turns messages posted by the web page into calls on a WebAppView. Each message is a type name
 * plus a JSON text, which is parsed and mapped to a model object before the matching view method
 * runs. Item lists for tabs, sheet options and alert actions all go through one shared helper.
 */
package app.bridge

import android.app.Activity
import android.webkit.JavascriptInterface
import app.bridge.contract.WebAppView
import app.bridge.model.ActionButtonsModel
import app.bridge.model.ActionSheetModel
import app.bridge.model.AlertModel
import app.bridge.model.Item
import app.bridge.model.NavigationBarModel
import app.bridge.model.TabBarModel
import org.json.JSONObject

/** The page's calls: `JsBridge.postMessage(type, JSON.stringify(data))`, run on the UI thread. */
class JsBridge(private val activity: Activity, private val view: WebAppView) {

    @JavascriptInterface
    fun postMessage(type: String, data: String) = activity.runOnUiThread {
        // The data is parsed before the type is checked, so even a type with no branch needs a
        // valid JSON object. Unknown types are then ignored, because the when has no else.
        with(JSONObject(data)) {
            // Fields are read with the throwing getters, so a missing or mistyped field throws
            // JSONException instead of passing a default. getString also turns a number into text,
            // so a request_id of 5 arrives as "5".
            when (type) {
                "showConfirmBox" -> view.showConfirmBox(getString("request_id"), getString("message"))
                "setTabBar" -> view.setTabBar(TabBarModel(items("tabs")))
                "setNavigationBar" -> view.setNavigationBar(NavigationBarModel(getString("title"), getString("background_color")))
                "setActionButtons" -> view.setActionButtons(ActionButtonsModel(getString("color")))
                "setLoading" -> view.setLoading(getBoolean("loading"))
                "openQrScanner" -> view.openQrScanner()
                "showActionSheet" -> view.showActionSheet(ActionSheetModel(getString("header"), items("options")))
                "showAlert" -> view.showAlert(AlertModel(getInt("request_id"), getString("title"), getString("message"), items("actions")))
                "showImages" -> getJSONArray("images").let { view.showImages(List(it.length(), it::getString)) }
                "setBackgroundColor" -> view.setBackgroundColor(getString("color"))
            }
        }
    }

    /**
     * Each array element must be an object with an integer id and a string label, and the order is
     * kept. For example, [{"id":7,"label":"Cart"}] gives one Item(7, "Cart").
     */
    private fun JSONObject.items(name: String) = getJSONArray(name).let { array ->
        List(array.length()) { array.getJSONObject(it).run { Item(getInt("id"), getString("label")) } }
    }
}
