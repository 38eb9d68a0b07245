/*
 * Builds the script that hands an event to the page as a window CustomEvent carrying a type and a
 * data payload.
 */
package app.bridge

object JsEventBuilder {
    /**
     * The data is pasted in as it is, so it must already be a JavaScript expression. For example,
     * build("x", "{a: 1}") gives detail {type: 'x', data: {a: 1}}.
     */
    fun build(type: String, data: String) = """
                window.dispatchEvent(new window.CustomEvent('AppBoxoWebAppEvent', { 
                    bubbles: false, 
                    cancelable: false, 
                    detail: { 
                        type: '$type', 
                        data: $data
                    }
                }))
                """
}
