/*
 * Downloads each image URL from its intent with the shared OkHttp client and shows the images
 * stacked in order. It reports RESULT_OK once every image has been decoded.
 */
package com.appboxo.ui.gallery

import android.app.Activity
import android.graphics.BitmapFactory
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import app.net.callback.HttpClient
import com.appboxo.sdk.Appboxo
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

class GalleryActivity : Activity() {
    /**
     * Incremented only inside runOnUiThread.
     */
    private var loaded = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val images = intent.getStringArrayListExtra("images").orEmpty()
        val list = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        setContentView(list)
        // Each ImageView is added before its request starts, so screen order follows list order
        // even when responses finish out of order.
        images.forEach { url ->
            val image = ImageView(this).also { list.addView(it) }
            HttpClient.client.newCall(Request.Builder().url(url).build()).enqueue(object : Callback {
                // A network failure is only logged, and that image never counts toward the result.
                override fun onFailure(call: Call, e: IOException) = Appboxo.logger.error(e)

                override fun onResponse(call: Call, response: Response) {
                    // use closes the response. A failed status or an undecodable body yields null
                    // and returns early.
                    val bitmap = response.use {
                        if (it.isSuccessful) BitmapFactory.decodeStream(it.body?.byteStream()) else null
                    } ?: return
                    runOnUiThread {
                        image.setImageBitmap(bitmap)
                        // With three URLs, the third decoded image makes loaded 3 and sets
                        // RESULT_OK. An empty list, or any failed image, leaves the result unset.
                        if (++loaded == images.size) setResult(RESULT_OK)
                    }
                }
            })
        }
    }
}
