/*
 * Parses the server's mini app settings JSON into typed fields, keeping the raw text for storage.
 * Also offers a cast of LiveData to its mutable form.
 */
package app.net

import android.graphics.Color
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import org.json.JSONObject

enum class Verification { VERIFIED, UNVERIFIED }

class Info(val name: String)

class Theme(val accentColor: Int)

/** [json] is the server's text, kept so that the store can save it as it came. */
class MiniAppSettings(
    val json: String,
    val availability: Int,
    val verification: Verification,
    val url: String,
    val info: Info,
    val theme: Theme
)

/**
 * This is a cast, not a copy. It works only when the object really is a MutableLiveData and throws
 * ClassCastException otherwise.
 */
val <T> LiveData<T>.asMutable: MutableLiveData<T>
    get() = this as MutableLiveData<T>

/**
 * All keys are required, and each getter throws JSONException when one is missing. verification is
 * upper-cased to match the enum, so "verified" becomes VERIFIED, and an unknown value throws
 * IllegalArgumentException. accent_color "#336699" parses to 0xFF336699.
 */
fun parseSettings(json: String): MiniAppSettings {
    val settings = JSONObject(json)
    return MiniAppSettings(
        json,
        settings.getInt("availability"),
        Verification.valueOf(settings.getString("verification").uppercase()),
        settings.getString("url"),
        Info(settings.getJSONObject("info").getString("name")),
        Theme(Color.parseColor(settings.getJSONObject("theme").getString("accent_color")))
    )
}
