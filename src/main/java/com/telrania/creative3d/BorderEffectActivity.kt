/*
 * Loads the bitmap stored in internal storage under the text_myImage string and shows it in one
 * ImageView; FinalActivity reuses this screen unchanged.
 */
package com.telrania.creative3d

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.ImageView

import com.telrania.creative3d.utils.MyUtils

/** Shows the picture EditActivity composed and stored under text_myImage. */
open class BorderEffectActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_border_effect)
        val imageView = findViewById<ImageView>(R.id.iv_border_effect)
        // The name comes from a string resource, so whichever screen last saved under that same
        // name decides what appears here.
        imageView.setImageBitmap(MyUtils(this).loadBitmapFromInternalStorage(getString(R.string.text_myImage)))
    }
}
