package com.telrania.creative3d

import android.graphics.Color
import android.graphics.Paint

/**
 * Lets the user paint red strokes onto the sticker stored under text_paintImage. Done stores the
 * result under the same name and returns RESULT_OK; back returns no result.
 */
class StickerPaintActivity : EraseCropActivity() {

    override fun imageName(): String = getString(R.string.text_paintImage)

    override fun setUpPaint(paint: Paint) {
        paint.color = Color.RED
        paint.strokeWidth = 20f
    }
}
