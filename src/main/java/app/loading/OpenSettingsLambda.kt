/*
 * Opens the settings screen for the activity's current mini app, passing its app id under the
 * appboxo_app_id extra.
 */
package app.loading

import android.content.Intent
import com.appboxo.ui.main.AppboxoActivity
import com.appboxo.ui.settings.MiniappSettingsActivity

internal class OpenSettingsLambda(val activity: AppboxoActivity): () -> Unit {

    override fun invoke() {
        activity.startActivity(Intent(activity, MiniappSettingsActivity::class.java).putExtra("appboxo_app_id", activity.viewModel.appId))
    }
}
