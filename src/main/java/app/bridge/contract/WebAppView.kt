/*
 * Lists what the page can ask the native screen to do, one method for each message type the bridge
 * understands.
 */
package app.bridge.contract

import app.bridge.model.ActionButtonsModel
import app.bridge.model.ActionSheetModel
import app.bridge.model.AlertModel
import app.bridge.model.NavigationBarModel
import app.bridge.model.TabBarModel

interface WebAppView {
    /**
     * requestId is text even when the page sent a number, because the bridge reads it with
     * getString.
     */
    fun showConfirmBox(requestId: String, message: String)
    fun setTabBar(tabBar: TabBarModel)
    fun setNavigationBar(navigationBar: NavigationBarModel)
    fun setActionButtons(actionButtons: ActionButtonsModel)
    fun setLoading(loading: Boolean)
    fun openQrScanner()
    fun showActionSheet(actionSheet: ActionSheetModel)
    fun showAlert(alert: AlertModel)
    fun showImages(images: List<String>)
    fun setBackgroundColor(color: String)
}
