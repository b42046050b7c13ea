/*
 * Checks MyUtils, BitmapResizer and ImageFileFilter under Robolectric. split() makes a bitmap that
 * is red on its left half and blue on its right, so pixel reads reveal both size and orientation.
 * MyUtils saves and loads bitmaps by name in internal storage and captures a laid-out view.
 * BitmapResizer shrinks an image file to fit a box, and ImageFileFilter accepts files by
 * extension.
 */
package com.telrania.creative3d

import android.graphics.Bitmap
import android.graphics.Color
import android.view.View
import android.widget.FrameLayout
import com.telrania.creative3d.utils.BitmapResizer
import com.telrania.creative3d.utils.ImageFileFilter
import com.telrania.creative3d.utils.MyUtils
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class UtilsTest {
    @get:Rule val tmp = TemporaryFolder()
    private val ctx = RuntimeEnvironment.getApplication()

    /**
     * w / 2 rounds down, so for odd widths the blue half is the larger. A 20 x 10 bitmap is red at
     * x 0..9 and blue at x 10..19.
     */
    private fun split(w: Int, h: Int) = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).apply {
        eraseColor(Color.RED)
        for (x in w / 2 until w) for (y in 0 until h) setPixel(x, y, Color.BLUE)
    }

    @Test fun savedImagesLoadBackByNameAndViewsAreCaptured() {
        val u = MyUtils(ctx)
        u.saveImageToInternalStorage(split(20, 10), "one")
        u.saveImageToInternalStorage(Bitmap.createBitmap(5, 5, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.GREEN) }, "two")
        val one = u.loadBitmapFromInternalStorage("one")!!
        assertEquals(listOf(20, 10, Color.RED, Color.BLUE), listOf(one.width, one.height, one.getPixel(2, 2), one.getPixel(17, 2)))
        assertEquals(Color.GREEN, u.loadBitmapFromInternalStorage("two")!!.getPixel(1, 1))
        // A name that was never saved loads as null rather than throwing.
        assertNull(u.loadBitmapFromInternalStorage("none"))

        val parent = FrameLayout(ctx).apply { setBackgroundColor(Color.RED) }
        parent.addView(View(ctx).apply { setBackgroundColor(Color.BLUE) }, FrameLayout.LayoutParams(20, 30))
        parent.measure(View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(30, View.MeasureSpec.EXACTLY))
        parent.layout(0, 0, 40, 30)
        // The blue 20 x 30 child covers the left half of the 40 x 30 parent; the right half shows
        // the parent's red background.
        val shot = u.loadBitmapFromView(parent)!!
        assertEquals(listOf(40, 30, Color.BLUE, Color.RED), listOf(shot.width, shot.height, shot.getPixel(5, 5), shot.getPixel(35, 25)))
    }

    @Test fun resizerFitsWithinBoundsKeepingRatioAndNeverUpscales() {
        val f = File(tmp.root, "i.png").apply { outputStream().use { split(400, 200).compress(Bitmap.CompressFormat.PNG, 100, it) } }
        val r = BitmapResizer()
        fun size(w: Int, h: Int) = r.resizeBitmap(f.path, w, h).let { listOf(it.width, it.height) }
        // Fitting 400 x 200 into 300 x 100, the height limits: scale 0.5 gives 200 x 100.
        assertEquals(listOf(200, 100), size(300, 100))
        // Fitting into 100 x 300, the width limits: scale 0.25 gives 100 x 50.
        assertEquals(listOf(100, 50), size(100, 300))
        // Bounds larger than the image return it at its own size.
        assertEquals(listOf(400, 200), size(1000, 1000))
        val b = r.resizeBitmap(f.path, 100, 300)
        assertEquals(listOf(Color.RED, Color.BLUE), listOf(b.getPixel(10, 25), b.getPixel(90, 25)))
        // An empty file cannot be decoded and yields null.
        assertNull(r.resizeBitmap(tmp.newFile("x.png").path, 100, 100))
    }

    @Test fun imageFilterAcceptsImageExtensionsInAnyCaseOnly() {
        // A folder named with an image extension is still rejected, so the filter checks more than
        // the name.
        val dir = tmp.newFolder("d.png")
        val filter = ImageFileFilter(dir)
        assertEquals(listOf(true, true, true, false, false),
            listOf("A.JPG", "b.png", "c.Jpeg", "d.txt").map { filter.accept(tmp.newFile(it)) } + filter.accept(dir))
    }
}
