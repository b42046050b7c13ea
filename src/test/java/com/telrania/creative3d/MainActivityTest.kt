/*
 * Taps each of the main screen's two buttons and checks that each one starts PreviewActivity with
 * the collage-mode extra: false for the photo editor, true for collage.
 */
package com.telrania.creative3d

import android.widget.Button
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun buttonsOpenPreviewInEachMode() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val key = activity.getString(R.string.text_collagemode)
        for ((id, collage) in listOf(R.id.btn_photo_editor to false, R.id.btn_collage to true)) {
            activity.findViewById<Button>(id).performClick()
            val next = shadowOf(activity).nextStartedActivity
            assertEquals(PreviewActivity::class.java.name, next.component!!.className)
            // The default is the opposite of the expected value, so a missing extra fails the
            // check.
            assertEquals(collage, next.getBooleanExtra(key, !collage))
        }
    }
}
