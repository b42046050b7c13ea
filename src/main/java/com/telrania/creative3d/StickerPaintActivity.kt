package com.telrania.creative3d

import android.graphics.Color
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View

import com.telrania.creative3d.utils.MyUtils
import com.telrania.creative3d.view.DrawOnBitmapView

/**
 * Lets the user paint red strokes onto the sticker stored under text_paintImage. Done stores the
 * result under the same name and returns RESULT_OK; back returns no result.
 */
class StickerPaintActivity : AppCompatActivity() {

    private lateinit var myUtils: MyUtils
    private lateinit var mDrawView: DrawOnBitmapView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sticker_paint)
        myUtils = MyUtils(this)
        mDrawView = findViewById(R.id.dv_paint)
        mDrawView.paint.color = Color.RED
        mDrawView.paint.strokeWidth = 20f
        mDrawView.setBitmap(myUtils.loadBitmapFromInternalStorage(getString(R.string.text_paintImage)))

        findViewById<View>(R.id.ib_done).setOnClickListener {
            val bitmap = mDrawView.bitmap
            if (bitmap != null) {
                myUtils.saveImageToInternalStorage(bitmap, getString(R.string.text_paintImage))
                setResult(RESULT_OK)
            }
            finish()
        }
    }
}
