/*
 * Builds MiniAppViewModel from the application and a first parameter that must be the app id
 * String; other model classes go to the default no-argument factory.
 */
package app.loading

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

internal class MiniAppViewModelFactory(val application: Application, private vararg val params: Any) : ViewModelProvider.NewInstanceFactory() {
    override fun <T : ViewModel> create(modelClass: Class<T>) = (
            if (modelClass == MiniAppViewModel::class.java){
                MiniAppViewModel(application, params[0] as String)
            } else{
                super.create(modelClass)
            }
    ) as T
}
