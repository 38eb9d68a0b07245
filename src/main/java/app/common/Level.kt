/*
 * A single severity value, whose name Notifier shows as the toast text.
 */
package app.common

enum class Level { ERROR }
