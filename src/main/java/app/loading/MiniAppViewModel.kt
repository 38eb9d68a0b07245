/*
 * Loads one mini app's settings for a screen and reports progress through status and error
 * LiveData. Construction looks up the mini app and starts fetchSettings. That call either answers
 * from the settings store or enqueues an HTTP request, whose ApiCallback result becomes a
 * LoadState. Clearing the model closes the mini app.
 */
package app.loading

import android.content.Context
import android.text.format.DateUtils
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.net.MiniAppSettings
import app.net.Verification
import app.net.asMutable
import app.net.callback.ApiCallback
import app.net.callback.ApiClient
import app.net.callback.HttpClient
import app.net.callback.ResultCallback
import app.net.store.SettingsStore
import app.net.store.SettingsStoreImpl
import com.appboxo.sdk.Appboxo
import com.appboxo.sdk.MiniApp
import okhttp3.Request
import java.net.SocketTimeoutException
import java.net.UnknownHostException

class MiniAppViewModel(private val context: Context, val appId: String) : ViewModel() {

    val miniApp: MiniApp
    val appTitle: String

    private val apiClient = ApiClient()
    lateinit var miniAppSettings: MiniAppSettings

    /**
     * Before any settings are loaded this reports available; afterwards only an availability of
     * exactly 1 counts.
     */
    fun isAvailable(): Boolean {
        return !::miniAppSettings.isInitialized || miniAppSettings.availability == 1
    }

    /**
     * Falls back to the stored copy, then to an empty string when neither has a name.
     */
    fun getInfoName(): String {
        return if (::miniAppSettings.isInitialized) {
            miniAppSettings.info.name
        } else {
            settingsManager.getSettings(miniApp.appId)?.info?.name ?: ""
        }
    }

    /**
     * Set once fetchSettings has been started, so true does not mean settings have arrived.
     */
    private var initialized = false

    fun isReady(): Boolean = initialized

    val statusLiveData: LiveData<Pair<LoadState, String>> = MutableLiveData<Pair<LoadState, String>>()
    val errorLiveData: LiveData<String> = MutableLiveData<String>()

    fun fetchSettings(refresh: Boolean = false) {
        statusLiveData.asMutable.value = LoadState.LOADING_MINIAPP_SETTINGS to ""
        // Without refresh, a fresh stored copy answers without any request.
        val stored = settingsManager.getSettings(appId)
        val savedAt = settingsManager.getTimestamp(appId)
        // cached settings stay valid for one day
        if (refresh || stored == null || System.currentTimeMillis() - savedAt >= DateUtils.DAY_IN_MILLIS) {
            val callback = object : ResultCallback {
                override fun onError(e: Exception) {
                    Appboxo.logger.error(e)
                    // Other errors, including parse failures passed on by ApiCallback, become
                    // DEFAULT_ERROR.
                    if (e is UnknownHostException || e is SocketTimeoutException) {
                        statusLiveData.asMutable.value = LoadState.INTERNET_ERROR to ""
                    }else {
                        statusLiveData.asMutable.value = LoadState.DEFAULT_ERROR to ""
                    }
                }

                override fun onSuccess(data: Any?) {
                    // ApiCallback sends parsed settings or null, paired with the server's message,
                    // which is empty on success codes.
                    val (settings, errorMsg) = data as Pair<MiniAppSettings?, String>
                    settings?.let {
                        miniAppSettings = it
                        settingsManager.saveSettings(miniApp.appId, miniAppSettings)
                        if (it.verification == Verification.VERIFIED) {
                            statusLiveData.asMutable.value = LoadState.SUCCESS to ""
                        } else {
                            statusLiveData.asMutable.value = LoadState.NOT_AVAILABLE_ERROR to ""
                        }
                    } ?: run {
                        statusLiveData.asMutable.value = LoadState.NOT_AVAILABLE_ERROR to errorMsg
                    }
                }
            }
            val request = Request.Builder()
                .url(Appboxo.config.host + "/api/v1/miniapps/" + miniApp.appId + "/settings/?client_id=" + Appboxo.config.clientId)
                .build()
            HttpClient.client.newCall(request).enqueue(ApiCallback(apiClient, callback))

        } else {
            // This branch sets state synchronously, so when called from init, observers see it
            // before the constructor returns.
            miniAppSettings = stored
            if (stored.verification == Verification.VERIFIED) {
                statusLiveData.asMutable.value = LoadState.SUCCESS to ""
            } else {
                statusLiveData.asMutable.value = LoadState.NOT_AVAILABLE_ERROR to ""
            }
        }
    }

    val settingsManager: SettingsStore by lazy {
        SettingsStoreImpl(context)
    }

    /**
     * Runs after the property initializers above, so the LiveData fields exist when fetchSettings
     * and the fallback write to them; placing this block above them would leave them null.
     */
    init {
        appTitle = settingsManager.getTitle()
        // The placeholder keeps the same appId, so the settings request still targets it.
        miniApp = Appboxo.getMiniApp(appId) ?: run {
            errorLiveData.asMutable.value = "MiniApp is null"
            MiniApp(appId, "", "")
        }
        miniApp.onDestroy = {
            errorLiveData.asMutable.value = "destroy MiniApp"
        }

        // miniApp must be assigned first, because the request URL and the save read miniApp.appId.
        fetchSettings()
        initialized = true
    }

    override fun onCleared() {
        miniApp.close()
        super.onCleared()
    }
}
