/*
 * Opens the about screen for the activity's current mini app, passing its app id under the
 * appboxo_app_id extra.
 */
package app.loading

import android.content.Intent
import com.appboxo.ui.about.MiniappAboutActivity
import com.appboxo.ui.main.AppboxoActivity

internal class OpenAboutLambda(val activity: AppboxoActivity): () -> Unit {
    override fun invoke() {
        activity.startActivity(Intent(activity, MiniappAboutActivity::class.java).putExtra("appboxo_app_id", activity.viewModel.appId))
    }
}
