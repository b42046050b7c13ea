/*
 * Tests the touch handling of TextStickerView and NewStickerView inside 400 x 400 views built by
 * size(). A dynamic proxy implements OnStickerOperationListener and records each callback's name
 * followed by its arguments after the first, so events read like onStickerFlip1. textView()
 * installs the given icons, adds the 100 x 100 box sticker and clears events, so only the test's
 * own touches count.
 */
package com.telrania.creative3d

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.MotionEvent
import android.view.MotionEvent.*
import android.view.View
import android.widget.FrameLayout
import com.telrania.creative3d.textSticker.*
import com.telrania.creative3d.textSticker.TextStickerView.OnStickerOperationListener
import com.telrania.creative3d.view.NewStickerView
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
class StickerViewsTest {
    private val ctx = RuntimeEnvironment.getApplication()
    private val events = mutableListOf<String>()
    /**
     * Every listener method lands here. a holds the call's arguments; the first is dropped and the
     * rest are joined onto the method name, and null is returned.
     */
    private val ops = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(OnStickerOperationListener::class.java)) { _, m, a ->
        events += m.name + a.drop(1).joinToString(); null } as OnStickerOperationListener

    /**
     * Down time and event time are 0 and metastate is 0. dispatchTouchEvent returns whether the
     * view tree consumed the event.
     */
    private fun touch(v: View, action: Int, x: Int, y: Int) = v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x.toFloat(), y.toFloat(), 0))
    /**
     * Returns whether the down was consumed; the up is sent either way.
     */
    private fun tap(v: View, x: Int, y: Int) = touch(v, ACTION_DOWN, x, y).also { touch(v, ACTION_UP, x, y) }
    /**
     * Measures exactly 400 by 400 and lays out at the origin, so touch coordinates equal view
     * coordinates.
     */
    private fun <T : View> size(v: T) = v.apply { View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY).let { measure(it, it) }; layout(0, 0, 400, 400) }

    /** A 100 x 100 sticker, placed at 150..250 in a 400 x 400 view. */
    private val box = object : Sticker() {
        override fun draw(c: Canvas) {}
        override fun getWidth() = 100
        override fun getHeight() = 100
    }

    private fun textView(vararg icons: Pair<StickerIconEvent, Int>) = size(TextStickerView(ctx)).apply {
        // Each icon takes a gravity number. The tap positions below place 0 at left-top, 1 at
        // right-top, 2 at left-bottom and 3 at right-bottom.
        setIcons(icons.map { (e, g) -> BitmapStickerIcon(null, g).apply { iconEvent = e } })
        setOnStickerOperationListener(ops)
        addSticker(box)
        events.clear()
    }

    @Test fun touchesOffATextStickerReachPhotoStickersBelow() {
        val half = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888).apply { // red left, blue right
            eraseColor(Color.RED); for (x in 25 until 50) for (y in 0 until 50) setPixel(x, y, Color.BLUE) }
        val touched = mutableListOf<NewStickerView>()
        val photos = List(2) { NewStickerView(ctx).apply { setBitmap(half); setListener { touched += it } } }
        val fl = FrameLayout(ctx).apply { photos.forEach { addView(it) } }
        val tsv = textView()
        val root = size(FrameLayout(ctx).apply { addView(fl); addView(tsv) })
        // Moves the text sticker to 300..400, leaving the middle of the view to the photo
        // stickers.
        box.matrix.setTranslate(300f, 300f)
        // The drag from x 200 to 120 is taken only by the top photo, photos[1], which was added
        // last.
        touch(root, ACTION_DOWN, 200, 200); touch(root, ACTION_MOVE, 120, 200); touch(root, ACTION_UP, 120, 200)
        // touched now holds photos[1] from the drag, then photos[0] from this tap.
        assertTrue(tap(root, 200, 200)) // the top photo moved away: the one below takes it
        assertEquals(listOf(photos[1], photos[0]), touched)
        // A point outside both photos and the sticker falls through; nothing consumes it.
        assertFalse(tap(root, 20, 20))
        // Inside the moved sticker the text layer consumes the tap and reports a click, and no
        // photo listener fires.
        assertTrue(tap(root, 350, 350))
        assertEquals(listOf("onStickerClicked"), events)
        assertEquals(2, touched.size)
        // flipBitmap mirrors horizontally: blue moves to the left half and red to the right.
        photos[0].flipBitmap()
        assertEquals(listOf(Color.BLUE, Color.RED), listOf(photos[0].bitmap.getPixel(5, 5), photos[0].bitmap.getPixel(45, 5)))
    }

    @Test fun lockedTextLayerTakesNoTouchAndDrawsNoSelection() {
        val v = textView()
        // Draws the view and reads the alpha at (200, 150) on the sticker's top edge, where the
        // selection border is drawn.
        fun border() = Color.alpha(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888).also { v.draw(Canvas(it)) }.getPixel(200, 150))
        assertNotEquals(0, border())
        v.isLocked = true
        assertEquals(0, border())
        assertFalse(tap(v, 200, 200))
        assertEquals(listOf<String>(), events)
    }

    @Test fun iconsZoomFlipAndDeleteTheCurrentSticker() {
        val v = textView(DeleteIconEvent() to 1, FlipHorizontallyEvent() to 0, FlipVerticallyEvent() to 2, ZoomIconEvent() to 3)
        // Dragging the right-bottom zoom icon from 250 to 300 doubles the distance from the box
        // center at 200. Size goes from 100 to 200, giving 100..300.
        touch(v, ACTION_DOWN, 250, 250); touch(v, ACTION_MOVE, 300, 300); touch(v, ACTION_UP, 300, 300) // zoom icon, right-bottom
        assertEquals(listOf(100f, 100f, 300f, 300f), box.mappedBound.run { listOf(left, top, right, bottom) })
        tap(v, 100, 100) // flip icon, left-top
        // After the horizontal flip, the first mapped bound point (the local origin) sits at the
        // right-top corner, 300, 100.
        assertEquals(listOf(300f, 100f), box.mappedBoundPoints.take(2)) // local origin now right-top
        // The vertical flip moves the local origin down to 300, 300. Icons keep their screen
        // corners, so the next tap at 300, 100 still hits delete.
        tap(v, 100, 300) // vertical flip icon stays left-bottom on screen
        assertEquals(listOf(300f, 300f), box.mappedBoundPoints.take(2))
        tap(v, 300, 100) // delete icon stays right-top on screen
        assertNull(v.currentSticker)
        assertEquals(listOf("onStickerZoomFinished", "onStickerFlip1", "onStickerFlip2", "onStickerDeleted"), events)
        // With the sticker deleted, the center is no longer consumed.
        assertFalse(tap(v, 200, 200))
    }

    @Test fun constrainedDragKeepsTheStickerInside() {
        val v = textView().apply { isConstrained = true }
        // A drag of 190 would move the box from 150..250 to 340..440. The constraint clamps it to
        // the 400 edge, at 300..400.
        touch(v, ACTION_DOWN, 200, 200); touch(v, ACTION_MOVE, 390, 390); touch(v, ACTION_UP, 390, 390)
        assertEquals(listOf(300f, 300f, 400f, 400f), box.mappedBound.run { listOf(left, top, right, bottom) })
        assertEquals(listOf("onStickerDragFinished"), events)
    }
}
