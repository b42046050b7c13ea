/*
 * Launcher screen whose two buttons both start PreviewActivity and differ only in one boolean
 * extra.
 */
package com.telrania.creative3d

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.Button

/**
 * Launcher screen: opens PreviewActivity either for the photo editor or for the collage maker.
 */
class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        findViewById<Button>(R.id.btn_photo_editor).setOnClickListener { openPreview(false) }
        findViewById<Button>(R.id.btn_collage).setOnClickListener { openPreview(true) }
    }

    /**
     * false selects the photo editor path and true the collage path; the receiving screen has to
     * look the extra up under the same text_collagemode string resource.
     */
    private fun openPreview(collageMode: Boolean) {
        startActivity(
            Intent(this, PreviewActivity::class.java)
                .putExtra(getString(R.string.text_collagemode), collageMode)
        )
    }
}
