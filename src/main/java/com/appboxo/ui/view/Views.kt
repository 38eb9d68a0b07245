/*
 * Custom views that apply bridge models. The app bar takes a title and background, the header
 * buttons take a text color, and the tab bar rebuilds one button per tab that reports its id on
 * click.
 */
package com.appboxo.ui.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import app.bridge.model.ActionButtonsModel
import app.bridge.model.NavigationBarModel
import app.bridge.model.TabBarModel
import com.appboxo.appboxo.R

class AppboxoAppBar(context: Context, attrs: AttributeSet?) : TextView(context, attrs) {
    fun set(navigationBar: NavigationBarModel) {
        text = navigationBar.title
        // Color.parseColor throws IllegalArgumentException on a text it cannot parse.
        setBackgroundColor(Color.parseColor(navigationBar.backgroundColor))
    }
}

class ActionButtonsView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    var onAbout: () -> Unit = {}
    var onSettings: () -> Unit = {}
    /**
     * Built during construction. Each button is added as it is created, so About is child 0 and
     * Settings is child 1.
     */
    private val buttons = listOf(
        button(R.string.about) { onAbout() },
        button(R.string.settings) { onSettings() }
    )

    /**
     * The click lambda calls onAbout or onSettings when clicked, so values assigned after
     * construction still take effect.
     */
    private fun button(label: Int, onClick: () -> Unit) = Button(context).apply {
        setText(label)
        setOnClickListener { onClick() }
        addView(this)
    }

    /**
     * The color is parsed again for each button, and the same color applies to both.
     */
    fun set(actionButtons: ActionButtonsModel) = buttons.forEach {
        it.setTextColor(Color.parseColor(actionButtons.color))
    }
}

class BottomTabLayout(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    var onTabClick: (Int) -> Unit = {}

    fun set(tabBar: TabBarModel) {
        // Old tabs are cleared, so each call replaces the bar instead of appending to it.
        removeAllViews()
        tabBar.tabs.forEach { tab ->
            addView(Button(context).apply {
                text = tab.label
                // Each click reports the tab's id, not its position, so tabs with ids 1 and 7
                // report 1 and 7.
                setOnClickListener { onTabClick(tab.id) }
            })
        }
    }
}
