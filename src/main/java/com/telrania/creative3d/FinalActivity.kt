package com.telrania.creative3d

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.ImageView

import com.telrania.creative3d.utils.MyUtils

/** Shows the collage CollageActivity saved under "myImage" (R.string.text_myImage). */
class FinalActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_final)
        val imageView = findViewById<ImageView>(R.id.iv_final)
        imageView.setImageBitmap(MyUtils(this).loadBitmapFromInternalStorage(getString(R.string.text_myImage)))
    }
}
