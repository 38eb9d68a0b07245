/*
 * Acts as an (Int) -> Unit callback that tells the web page a bottom tab was clicked, by running a
 * script through the presenter's evaluateJavascript.
 */
package app.loading.report

/** Reports a click on a bottom tab to the web app. */
internal class TabClickReference(private val presenter: WebAppPresenter) : (Int) -> Unit {

    override fun invoke(tabId: Int) {
        // Dispatches a non-bubbling 'AppBoxoWebAppEvent' whose detail.type is
        // AppBoxoWebAppTabBarItemClick and whose data holds the numeric tabId; for example, 2
        // gives tabId: 2.
        presenter.evaluateJavascript(
            "\n" +
                    "                window.dispatchEvent(new window.CustomEvent('AppBoxoWebAppEvent', { \n" +
                    "                        bubbles: false, \n" +
                    "                        cancelable: false, \n" +
                    "                        detail: { \n" +
                    "                            type: 'AppBoxoWebAppTabBarItemClick', \n" +
                    "                            data: { \n" +
                    "                                tabId: $tabId\n" +
                    "                            }\n" +
                    "                        }\n" +
                    "                    }))\n" +
                    "                "
        )
    }
}
