/*
 * Plain holders the bridge fills from page JSON. Item pairs a numeric id, handed back on clicks,
 * with its visible label.
 */
package app.bridge.model

class Item(val id: Int, val label: String)

class TabBarModel(val tabs: List<Item>)

class NavigationBarModel(val title: String, val backgroundColor: String)

class ActionButtonsModel(val color: String)

class ActionSheetModel(val header: String, val options: List<Item>)

class AlertModel(val requestId: Int, val title: String, val message: String, val actions: List<Item>)
