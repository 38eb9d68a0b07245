/*
 * Takes a photo with the system camera and decodes a QR code from the returned picture. On success
 * it finishes with the text in a qr_code extra.
 */
package com.appboxo.ui.qrscanner

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.provider.MediaStore
import com.google.zxing.BinaryBitmap
import com.google.zxing.ReaderException
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader

class QRScannerActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The request code is not checked on return.
        startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE), 1)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The camera's small picture arrives in the data extra. No intent or no picture gives null
        // text.
        val text = data?.getParcelableExtra<Bitmap>("data")?.let { decode(it) }
        // On failure no result is set, so the caller gets the default canceled result and no
        // intent.
        if (text != null) setResult(RESULT_OK, Intent().putExtra("qr_code", text))
        finish()
    }

    private fun decode(bitmap: Bitmap): String? {
        // Copies the ARGB pixels row by row, with a stride equal to the width, into the luminance
        // source the reader uses.
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val source = RGBLuminanceSource(bitmap.width, bitmap.height, pixels)
        return try {
            QRCodeReader().decode(BinaryBitmap(HybridBinarizer(source))).text
        } catch (e: ReaderException) {
            null
        }
    }
}
