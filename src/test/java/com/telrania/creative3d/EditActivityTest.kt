/*
 * Robolectric tests for EditActivity: its frame, zoom and drag on the main photo, the gallery and
 * camera round trips through EffectActivity, feed stickers, the sticker bar, text stickers, a full
 * flow from the home screen, and results that must change nothing. open() writes a 640x400 red PNG
 * to the cache dir and passes its path under the text_prev_image_path extra. Child screens hand
 * images back through MyUtils.saveImageToInternalStorage under names from string resources, so
 * some tests save those files themselves before sending a result with receiveResult or
 * callOnActivityResult. Outcomes are read from image matrices, bitmap pixels, background resource
 * ids, started intents and toasts.
 */
package com.telrania.creative3d

import android.Manifest.permission.CAMERA
import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.app.Activity.RESULT_CANCELED
import android.app.Activity.RESULT_OK
import android.app.AlertDialog
import android.app.Dialog
import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.drawable.BitmapDrawable
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.provider.MediaStore
import android.support.v7.widget.RecyclerView
import android.text.TextPaint
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import com.esafirm.imagepicker.features.ImagePicker
import com.squareup.picasso.Picasso
import com.telrania.creative3d.textSticker.TextSticker
import com.telrania.creative3d.utils.MyUtils
import com.telrania.creative3d.view.NewStickerView
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class EditActivityTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Runs before each test, as in the collage tests, so the sticker and overlay lists come from
     * the same feed.
     */
    @Before fun feed() = TestSupport.useFeed()

    private fun open(): EditActivity {
        val f = TestSupport.imageFile(app.cacheDir, "photo.png", Color.RED, 640, 400)
        return Robolectric.buildActivity(EditActivity::class.java, Intent(app, EditActivity::class.java)
            .putExtra(app.getString(R.string.text_prev_image_path), f.path)).setup().get()
    }

    /**
     * Runs the tasks queued on the main looper, such as a layout pass or a posted click handler.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun <T : View> EditActivity.v(id: Int) = findViewById<T>(id)
    private fun EditActivity.click(id: Int) = v<View>(id).performClick()
    private fun bmp(iv: ImageView) = (iv.drawable as BitmapDrawable).bitmap
    private fun RecyclerView.item(i: Int, id: Int) = getChildAt(i).findViewById<View>(id)
    /**
     * Down time 0 with the current uptime as the event time. Successive taps therefore carry real,
     * increasing times.
     */
    private fun touch(v: View, act: Int, x: Float, y: Float) =
        v.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), act, x, y, 0))
    private fun tap(v: View, x: Float, y: Float) = listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach { touch(v, it, x, y) }
    private fun stickers(a: EditActivity) = a.v<FrameLayout>(R.id.fl_sticker)
    /**
     * Reads the sticker's private "paint" field by reflection to check bold, skew, underline,
     * size, shadow and alpha.
     */
    private fun paint(s: TextSticker) =
        TextSticker::class.java.getDeclaredField("paint").apply { isAccessible = true }.get(s) as TextPaint
    /**
     * The resource id the background drawable was inflated from, so frames are compared by id
     * against mFrameArray.
     */
    private fun bgRes(v: View) = shadowOf(v.background).createdFromResId
    private fun solid(c: Int) = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888).apply { eraseColor(c) }
    private val Intent.cls get() = component!!.className
    /**
     * Types text into a dialog's edit field and presses its OK button.
     */
    private fun ok(d: Dialog, text: String) {
        d.findViewById<EditText>(R.id.dialogEditText).setText(text)
        d.findViewById<View>(R.id.dialog_ok).performClick()
    }

    @Test
    fun photoFillsScreenSquareUnderFrameZeroAndGridSetsFrame() {
        val a = open()
        val w = a.resources.displayMetrics.widthPixels
        val main = a.v<View>(R.id.rl_main_edit)
        // The edit area is a square the width of the screen.
        assertEquals(listOf(w, w), listOf(main.width, main.height))
        val photo = bmp(a.v(R.id.iv_main_frame))
        // The photo is scaled to the screen width and keeps its 640:400 ratio. For example, w =
        // 480 gives 480x300.
        assertEquals(listOf(w, w * 400 / 640), listOf(photo.width, photo.height))
        assertEquals(a.mFrameArray[0], bgRes(a.v(R.id.rl_frame)))
        // zoomed to 2x its fit, and a drag moves it
        val iv = a.v<ImageView>(R.id.iv_main_frame)
        fun m() = FloatArray(9).also { iv.imageMatrix.getValues(it) }
        // MSCALE_X is relative to the displayed bitmap, so multiplying by photo.width / 640
        // expresses it against the 640 px source. That is then compared with twice the factor that
        // fits 640x400 into the view.
        assertEquals(2f * minOf(iv.width / 640f, iv.height / 400f), m()[Matrix.MSCALE_X] * photo.width / 640f, 0.01f)
        val x0 = m()[Matrix.MTRANS_X]
        // A 30 px move after the down has to shift the translation by 30 px, within 0.5.
        touch(iv, MotionEvent.ACTION_DOWN, 100f, 100f); touch(iv, MotionEvent.ACTION_MOVE, 130f, 100f)
        assertEquals(x0 + 30f, m()[Matrix.MTRANS_X], 0.5f)
        a.click(R.id.ll_frame)
        // The grid needs a layout pass before its children exist.
        idle()
        val grid = a.v<RecyclerView>(R.id.rv_frame)
        assertEquals(View.VISIBLE, grid.visibility)
        // Frame item 3 sets the frame background to mFrameArray[3].
        grid.item(3, R.id.iv_frame).performClick()
        assertEquals(a.mFrameArray[3], bgRes(a.v(R.id.rl_frame)))
    }

    @Test
    fun galleryImageGoesThroughEffectsBackToMainPhoto() {
        // Storage is granted before opening, so the gallery button shows the source dialog instead
        // of asking.
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE)
        val a = open()
        a.click(R.id.ll_gallery)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        dialog.findViewById<View>(R.id.fab_gallery).performClick()
        // Choosing a source dismisses the dialog.
        assertFalse(dialog.isShowing)
        val pick = shadowOf(a).nextStartedActivityForResult
        assertEquals(ImagePicker.REQUEST_CODE, pick.requestCode)
        val chosen = TestSupport.imageFile(app.cacheDir, "chosen.png", Color.GREEN)
        shadowOf(a).receiveResult(pick.intent, RESULT_OK, Intent().setData(Uri.fromFile(chosen)))
        val fx = shadowOf(a).nextStartedActivityForResult
        val key = a.getString(R.string.text_effect_path)
        // The picked image goes to EffectActivity with request code 3, with its path in the
        // text_effect_path extra.
        assertEquals(listOf(EffectActivity::class.java.name, 3, chosen.path), listOf(fx.intent.cls, fx.requestCode, fx.intent.getStringExtra(key)))
        // Saves a blue image under the text_myImage name, which is where the editor reads the
        // effect's output from.
        MyUtils(a).saveImageToInternalStorage(solid(Color.BLUE), a.getString(R.string.text_myImage))
        shadowOf(a).receiveResult(fx.intent, RESULT_OK, null)
        assertEquals(Color.BLUE, bmp(a.v(R.id.iv_main_frame)).getPixel(25, 25))
        // camera capture (FileProvider file; its static cache may hold an old test's dir) -> same effect step
        TestSupport.resetFileProvider()
        // Registers an activity that handles IMAGE_CAPTURE in the default category, so the camera
        // intent resolves.
        val cam = ComponentName("c.cam", "c.cam.Cap")
        shadowOf(app.packageManager).apply { addActivityIfNotPresent(cam); addIntentFilterForActivity(cam,
            IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE).apply { addCategory(Intent.CATEGORY_DEFAULT) }) }
        shadowOf(app).grantPermissions(CAMERA)
        a.click(R.id.ll_gallery)
        dialog.findViewById<View>(R.id.fab_camera).performClick()
        val shot = shadowOf(a).nextStartedActivityForResult
        // The camera is started with request code 4.
        assertEquals(4, shot.requestCode)
        val out = shot.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // The output Uri comes from the app's FileProvider, whose authority is the package name
        // plus ".provider".
        assertEquals(a.packageName + ".provider", out.authority)
        shadowOf(a).receiveResult(shot.intent, RESULT_OK, null)
        val fx2 = shadowOf(a).nextStartedActivityForResult
        // After the capture, the effect step is started with code 3 for a file whose name matches
        // the capture Uri's last segment.
        assertEquals(3 to out.lastPathSegment, fx2.requestCode to fx2.intent.getStringExtra(key)!!.substringAfterLast('/'))
    }

    @Test
    fun feedCategoriesLoadItemsThatBecomeStickersAndOfflineToasts() {
        val a = open()
        val cats = a.v<RecyclerView>(R.id.rv_sticker)
        // Both sticker categories and both overlays load at startup, before any tab is opened.
        TestSupport.idleUntil("categories") { cats.adapter!!.itemCount == 2 && a.mOverlayList.size == 2 }
        a.click(R.id.ll_sticker)
        idle()
        cats.item(0, R.id.iv_sticker_item).performClick()
        val items = a.v<RecyclerView>(R.id.rv_sub_sticker)
        TestSupport.idleUntil("items") { items.visibility == View.VISIBLE && items.childCount == 2 }
        // an image not in memory arrives later, though a collection runs first
        Picasso.get().invalidate(a.mStickerSubList[0].image)
        items.item(0, R.id.item_simg).performClick()
        System.gc()
        TestSupport.idleUntil("sticker") { stickers(a).childCount == 1 }
        assertNotNull((stickers(a).getChildAt(0) as NewStickerView).bitmap)
        a.click(R.id.ll_overlay)
        idle()
        // The overlay tab reuses the same category list, now showing overlay names.
        assertEquals(View.VISIBLE, cats.visibility)
        assertEquals("glow", (cats.item(0, R.id.tv_sticker_item) as TextView).text)
        // Going offline after loading still blocks the sticker tab with a toast.
        shadowOf(a.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        a.click(R.id.ll_sticker)
        assertEquals(a.getString(R.string.enable_internet), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun stickerBarFlipsErasesThroughEraseScreenAndDeletes() {
        val a = open()
        // A 40x20 bitmap in which each row is red in columns 0 to 19 (it % 40 < 20) and green in
        // columns 20 to 39.
        val art = Bitmap.createBitmap(IntArray(800) { if (it % 40 < 20) Color.RED else Color.GREEN }, 40, 20, Bitmap.Config.ARGB_8888)
        // Two stickers are added; the first one added sits at child index 0.
        repeat(2) { a.addSticker(art) }
        idle()
        val s = stickers(a).getChildAt(0) as NewStickerView // the older one
        // A single down on the sticker selects it and shows the sticker bar.
        touch(s, MotionEvent.ACTION_DOWN, s.width / 2f, s.height / 2f)
        assertEquals(View.VISIBLE, a.v<View>(R.id.ll_stickerbar).visibility)
        a.click(R.id.ll_sticker_flip)
        // A horizontal flip moves the green half to the left, so (0, 0) becomes green.
        assertEquals(Color.GREEN, s.bitmap.getPixel(0, 0))
        // erase: the real EraseCropActivity rubs a line across the middle
        a.click(R.id.ll_sticker_erase)
        val er = shadowOf(a).nextStartedActivityForResult
        // The erase screen is started with request code 2.
        assertEquals(EraseCropActivity::class.java.name to 2, er.intent.cls to er.requestCode)
        val e = Robolectric.buildActivity(EraseCropActivity::class.java, er.intent).setup().get()
        val dv = e.findViewById<View>(R.id.dv_erase)
        // Rubs along the middle row from the left edge to the right edge.
        touch(dv, MotionEvent.ACTION_DOWN, 0f, dv.height / 2f)
        touch(dv, MotionEvent.ACTION_MOVE, dv.width.toFloat(), dv.height / 2f)
        e.findViewById<View>(R.id.ib_done).performClick()
        assertEquals(RESULT_OK, shadowOf(e).resultCode)
        shadowOf(a).receiveResult(er.intent, RESULT_OK, null)
        // Row 10 is the middle of the 20 px height, so the rubbed pixel is fully transparent.
        assertEquals(0, Color.alpha(s.bitmap.getPixel(5, 10)))
        // The top row is not touched by the erase, and the flip is kept.
        assertEquals(Color.GREEN, s.bitmap.getPixel(0, 0))
        a.click(R.id.ll_sticker_delete)
        // Delete removes the selected older sticker and keeps the other one.
        assertEquals(1, stickers(a).childCount)
        assertNotSame(s, stickers(a).getChildAt(0))
        assertEquals(View.GONE, a.v<View>(R.id.ll_stickerbar).visibility)
    }

    @Test
    fun textDialogAddsStickerToolsStyleItAndDoubleTapEdits() {
        val a = open()
        val tsv = a.mTextStickerView
        a.click(R.id.ll_text)
        val d = ShadowDialog.getLatestDialog()
        // Empty text leaves the dialog open and adds no sticker.
        ok(d, "")
        assertTrue(d.isShowing)
        assertNull(tsv.currentSticker)
        ok(d, "Hi")
        assertFalse(d.isShowing)
        // its delete icon (top right) removes it and opens the text tools, which then need a sticker
        val p = tsv.currentSticker.mappedBoundPoints
        // Indices 2 and 3 are the x and y of the corner where the delete icon is drawn.
        tap(tsv, p[2], p[3])
        assertNull(tsv.currentSticker)
        idle()
        assertEquals(View.VISIBLE, a.v<View>(R.id.ll_text_layout).visibility)
        // list items are found after a layout pass, as for a user's tap
        val font = { idle(); a.v<RecyclerView>(R.id.rv_text_font).item(1, R.id.item_tv_font) }
        val color = { idle(); a.v<RecyclerView>(R.id.rv_text_color).item(2, R.id.item_iv_color) }
        val tools = listOf(R.id.iv_bold_text, R.id.iv_italic_text, R.id.iv_underline_text).map { a.v<View>(it) }
        // Wrapping each tool view in a lambda gives every entry the type () -> View. The font and
        // colour items are then fetched after an idle pass, when they are clicked.
        for (v in tools.map { { it } } + font + color) {
            ShadowToast.reset()
            v().performClick()
            // Without a text sticker, every tool only shows this toast.
            assertEquals("please add text sticker", ShadowToast.getTextOfLatestToast())
        }
        a.click(R.id.iv_add_text)
        ok(ShadowDialog.getLatestDialog(), "Hi")
        val s = tsv.currentSticker as TextSticker
        val tp = paint(s)
        // Bold, italic and underline act on the paint, with italic shown as a nonzero skew.
        tools.forEach { it.performClick() }
        assertTrue(tp.isFakeBoldText && tp.textSkewX != 0f && tp.isUnderlineText)
        font().performClick()
        // The typeface has to be the same instance the font provider returns for font 1.
        assertSame(a.mFontProvider.getTypeface(a.mFontProvider.fontNames[1]), tp.typeface)
        color().performClick()
        assertEquals(a.getColor(a.mTextColorArray[2]), s.textColor)
        // Progress 50 gives a text size of 50, progress 80 a shadow radius of 10, and progress 120
        // an alpha of 100.
        a.v<SeekBar>(R.id.sb_text_size).progress = 50
        a.v<SeekBar>(R.id.sb_text_shadow).progress = 80
        a.v<SeekBar>(R.id.sb_text_opacity).progress = 120
        assertEquals(listOf(50f, 10f, 100), listOf(tp.textSize, tp.shadowLayerRadius, tp.alpha))
        // double tap on the text opens the edit dialog
        val c = s.mappedCenterPoint
        // Two taps at the sticker's centre, close together in time, form a double tap that opens
        // the edit dialog with the current text.
        repeat(2) { tap(tsv, c.x, c.y) }
        val edit = ShadowDialog.getLatestDialog()
        assertEquals("Hi", edit.findViewById<EditText>(R.id.dialogEditText).text.toString())
        ok(edit, "Bye")
        assertEquals("Bye", s.text)
    }

    @Test
    fun editorFromHomeThroughEffectsToBorderScreen() {
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE)
        // Reports a GL ES version in the device configuration before the flow reaches
        // EffectActivity.
        shadowOf(app.getSystemService(android.app.ActivityManager::class.java))
            .setDeviceConfigurationInfo(android.content.pm.ConfigurationInfo().apply { reqGlEsVersion = 0x20000 })
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        home.findViewById<View>(R.id.btn_photo_editor).performClick()
        val prev = Robolectric.buildActivity(PreviewActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        prev.findViewById<View>(R.id.fab_gallery).performClick()
        val photo = TestSupport.imageFile(app.cacheDir, "p.png", Color.RED, 640, 400)
        shadowOf(prev).receiveResult(shadowOf(prev).nextStartedActivityForResult.intent, RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        val a = Robolectric.buildActivity(EditActivity::class.java, shadowOf(prev).nextStartedActivity).setup().get()
        a.click(R.id.ll_gallery)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.fab_gallery).performClick()
        val chosen = TestSupport.imageFile(app.cacheDir, "c.png", Color.GREEN, 640, 400)
        shadowOf(a).receiveResult(shadowOf(a).nextStartedActivityForResult.intent, RESULT_OK, Intent().setData(Uri.fromFile(chosen)))
        val fxIntent = shadowOf(a).nextStartedActivityForResult.intent
        val fx = Robolectric.buildActivity(EffectActivity::class.java, fxIntent).setup().get()
        // Picks the second effect in the list before saving.
        fx.findViewById<RecyclerView>(R.id.effectsrecycler).getChildAt(1).performClick()
        fx.SaveTask().execute() // Done's own step; GL can't render its filtered bitmap here
        TestSupport.idleUntil("effect saved") { fx.isFinishing }
        // The effect screen's own result code is passed back, so the editor reloads the saved
        // image.
        shadowOf(a).receiveResult(fxIntent, shadowOf(fx).resultCode, null)
        a.onBackPressed()
        val ask = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Do you really want to exit?", shadowOf(ask).message)
        // The negative button leaves the editor open.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        assertFalse(a.isFinishing)
        // Next saves the photo, finishes the editor and starts BorderEffectActivity.
        a.click(R.id.ll_next)
        TestSupport.idleUntil("saved") { a.isFinishing }
        val next = shadowOf(a).nextStartedActivity
        assertEquals(BorderEffectActivity::class.java.name, next.cls)
        val b = Robolectric.buildActivity(BorderEffectActivity::class.java, next).setup().get()
        val shown = bmp(b.findViewById(R.id.iv_border_effect))
        val w = a.resources.displayMetrics.widthPixels
        assertEquals(listOf(w, w), listOf(shown.width, shown.height))
        // The border screen shows a square the width of the screen, with the green picked image at
        // its centre.
        assertEquals(Color.GREEN, shown.getPixel(w / 2, w / 2))
    }

    @Test
    fun cancelledOrEmptyResultsAndEmptyDeleteChangeNothing() {
        val a = open()
        // Delete with no sticker selected does nothing.
        a.click(R.id.ll_sticker_delete)
        val my = MyUtils(a)
        // Saves blue images under all three names, so any handler that read them despite a cancel
        // would show blue.
        for (n in listOf(R.string.text_cropImage, R.string.text_paintImage, R.string.text_myImage))
            my.saveImageToInternalStorage(solid(Color.BLUE), a.getString(n))
        a.addSticker(solid(Color.GREEN))
        val photo = bmp(a.v(R.id.iv_main_frame))
        // Request codes 1 to 4 are all cancelled.
        for (code in 1..4) shadowOf(a).callOnActivityResult(code, RESULT_CANCELED, null)
        // A picker OK with no data starts no effect step.
        shadowOf(a).callOnActivityResult(ImagePicker.REQUEST_CODE, RESULT_OK, Intent())
        assertNull(shadowOf(a).nextStartedActivityForResult)
        // The main photo keeps the same bitmap instance, and the sticker keeps its green pixels.
        assertSame(photo, bmp(a.v(R.id.iv_main_frame)))
        assertEquals(Color.GREEN, (stickers(a).getChildAt(0) as NewStickerView).bitmap.getPixel(0, 0))
    }
}
