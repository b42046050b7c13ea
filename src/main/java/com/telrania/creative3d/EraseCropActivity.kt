package com.telrania.creative3d

import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View

import com.telrania.creative3d.utils.MyUtils
import com.telrania.creative3d.view.DrawOnBitmapView

/**
 * Lets the user rub parts of the sticker stored under text_cropImage away to transparency. Done
 * stores the result under the same name and returns RESULT_OK; back returns no result.
 */
open class EraseCropActivity : AppCompatActivity() {

    private lateinit var myUtils: MyUtils
    private lateinit var mDrawView: DrawOnBitmapView

    /** The name under which the sticker comes in and goes back in internal storage. */
    protected open fun imageName(): String = getString(R.string.text_cropImage)

    protected open fun setUpPaint(paint: Paint) {
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        paint.strokeWidth = 40f
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_erase_crop)
        myUtils = MyUtils(this)
        mDrawView = findViewById(R.id.dv_erase)
        setUpPaint(mDrawView.paint)
        mDrawView.setBitmap(myUtils.loadBitmapFromInternalStorage(imageName()))

        findViewById<View>(R.id.ib_done).setOnClickListener {
            val bitmap = mDrawView.bitmap
            if (bitmap != null) {
                myUtils.saveImageToInternalStorage(bitmap, imageName())
                setResult(RESULT_OK)
            }
            finish()
        }
    }
}
