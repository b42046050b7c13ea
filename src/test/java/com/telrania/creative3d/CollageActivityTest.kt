/*
 * Robolectric tests that run CollageActivity through real clicks and synthetic touches and check
 * the outcome mostly by pixel colours. Photos are solid-colour PNG files written to a temporary
 * folder and passed in the "paths" extra; the activity stacks them as NewStickerView children of
 * fl_collage in that order. Each test starts after TestSupport.useFeed(), and the feed colours
 * below are the ones its wallpapers and stickers are expected to show. All touch gestures share
 * the clock t, so their event times always increase, and two touch calls in a row fall close
 * enough to count as a double tap.
 */
package com.telrania.creative3d

import android.Manifest.permission.CAMERA
import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.app.Activity
import android.app.Activity.RESULT_OK
import android.content.ClipData
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.net.ConnectivityManager
import android.net.Uri
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.esafirm.imagepicker.features.ImagePicker
import com.squareup.picasso.Picasso
import com.telrania.creative3d.TestSupport.idleUntil
import com.telrania.creative3d.textSticker.TextSticker
import com.telrania.creative3d.utils.CustomProgressDialog
import com.telrania.creative3d.view.NewStickerView
import org.junit.Assert.*
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class CollageActivityTest {
    /**
     * JUnit gives each test a fresh folder for its image files and deletes it afterwards, so names
     * such as "a.png" can be reused across tests.
     */
    @get:Rule val tmp = TemporaryFolder()
    /**
     * A getter rather than a stored value, so each access reads the application of the test that
     * is currently running.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    // photos, and the feed sample's colours
    private val MAGENTA = 0xFFFF00FF.toInt(); private val GREEN = 0xFF00FF00.toInt(); private val BLUE = 0xFF0000FF.toInt()
    private val BROWN = 0xFF825A32.toInt(); private val LEAF = 0xFF3CA046.toInt()
    private val SKY = 0xFF3C78DC.toInt(); private val CYAN = 0xFF50D2E6.toInt()
    private val PINK = 0xFFF078AA.toInt(); private val SHADE = 0xFF141414.toInt()
    /**
     * Event time in ms. Each touch adds 100 before its down and 10 after each of its four events,
     * so one gesture's up and the next gesture's down are 110 ms apart.
     */
    private var t = 0L

    @Before fun feed() = TestSupport.useFeed()

    /**
     * Defaults to 120x80, so with no size given the image is wider than it is tall.
     */
    private fun img(name: String, c: Int, w: Int = 120, h: Int = 80) = TestSupport.imageFile(tmp.root, name, c, w, h)
    /**
     * setup() runs the whole lifecycle up to a visible, laid-out activity, so views have real
     * sizes when the test reads them.
     */
    private fun open(vararg f: File): CollageActivity = Robolectric.buildActivity(CollageActivity::class.java,
        Intent(app, CollageActivity::class.java).putStringArrayListExtra("paths", ArrayList(f.map { it.path }))).setup().get()
    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()
    private fun Activity.rv(id: Int) = findViewById<RecyclerView>(id)
    /**
     * getChildAt uses the laid-out child index, not the adapter position, so it only works after
     * the list has had a layout pass.
     */
    private fun RecyclerView.item(i: Int, id: Int): View = getChildAt(i).findViewById(id)
    /**
     * Draws the view and all of its children into a bitmap of the view's size, so a pixel shows
     * whichever child was drawn on top there.
     */
    private fun shot(v: View) = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888).also { v.draw(Canvas(it)) }
    /**
     * Centre pixel of the ImageView's bitmap, or null while the drawable is not a BitmapDrawable,
     * so idleUntil can poll until the image has arrived.
     */
    private fun px(v: View) = ((v as ImageView).drawable as? BitmapDrawable)?.bitmap?.run { getPixel(width / 2, height / 2) }

    /** One finger down at (x, y), moved by (dx, dy), lifted; two calls in a row make a double tap. */
    private fun touch(v: View, x: Float, y: Float, dx: Float = 0f, dy: Float = 0f) {
        t += 100
        // The fractions place DOWN at the start, one MOVE halfway and one at the end, and UP at
        // the end. For example, dy = -100 gives y, y - 50, y - 100 and y - 100.
        listOf(0f, .5f, 1f, 1f).forEachIndexed { i, k ->
            val act = if (i == 0) MotionEvent.ACTION_DOWN else if (i == 3) MotionEvent.ACTION_UP else MotionEvent.ACTION_MOVE
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, act, x + k * dx, y + k * dy, 0)); t += 10
        }
    }

    @Test
    fun photosAreMovableAndGalleryAddsImages() {
        // b is added after a, so it is drawn over a at the centre of the collage.
        val a = open(img("a.png", MAGENTA), img("b.png", GREEN))
        val rl = a.findViewById<View>(R.id.rl_main_edit); val fl = a.findViewById<ViewGroup>(R.id.fl_collage)
        assertEquals(2, fl.childCount)
        assertTrue(fl.getChildAt(1) is NewStickerView)
        val x = rl.width / 2; val y = rl.height / 2
        assertEquals(GREEN, shot(rl).getPixel(x, y))
        // Dragging up by 100 moves only the top photo, which uncovers a at the centre and puts b
        // 100 px higher.
        touch(rl, x.toFloat(), y.toFloat(), 0f, -100f)
        shot(rl).run { assertEquals(MAGENTA, getPixel(x, y)); assertEquals(GREEN, getPixel(x, y - 100)) }
        // the gallery needs storage read; a denial opens nothing
        a.click(R.id.ll_gallery)
        // The gallery button asks for both permissions, even though only storage is needed to
        // continue.
        assertArrayEquals(arrayOf(CAMERA, READ_EXTERNAL_STORAGE), shadowOf(a).lastRequestedPermission.requestedPermissions)
        shadowOf(a).nextStartedActivityForResult // the permission request
        // Request code 1 with grant result -1 (PERMISSION_DENIED) for storage.
        a.onRequestPermissionsResult(1, arrayOf(READ_EXTERNAL_STORAGE), intArrayOf(-1))
        assertNull(shadowOf(a).nextStartedActivityForResult)
        // Once storage is granted, the next click opens the picker directly without asking again.
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE)
        a.click(R.id.ll_gallery)
        val req = shadowOf(a).nextStartedActivityForResult
        assertEquals(ImagePicker.REQUEST_CODE, req.requestCode)
        assertTrue(req.intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false))
        // A clip with two items, a non-image file and a blue PNG. It is sent back as the picker's
        // result.
        val clip = ClipData.newRawUri("", Uri.fromFile(File(tmp.root, "notes.txt").apply { writeText("x") }))
        clip.addItem(ClipData.Item(Uri.fromFile(img("c.png", BLUE))))
        shadowOf(a).receiveResult(req.intent, RESULT_OK, Intent().apply { clipData = clip })
        assertEquals(3, fl.childCount) // the text file is dropped
        // The new photo is added third and is only drawn once it has a width, so wait for its
        // layout before taking a shot.
        idleUntil("layout") { fl.getChildAt(2).width > 0 }
        assertEquals(BLUE, shot(rl).getPixel(x, y))
    }

    @Test
    fun backgroundCategoriesLoadWallpapersAndATapSetsIt() {
        val a = open(img("a.png", MAGENTA))
        val panel = a.findViewById<View>(R.id.ll_rv_background)
        val cats = a.rv(R.id.rv_bg_main); val walls = a.rv(R.id.rv_bgimages)
        fun wall(i: Int) = px(walls.item(i, R.id.iv_bg_item))
        a.click(R.id.ll_background)
        // Opening the panel loads the first category on its own; the check passes only when both
        // cells show that category's colours.
        idleUntil("first category's wallpapers") { walls.childCount == 2 && wall(0) == BROWN && wall(1) == LEAF }
        walls.item(0, R.id.iv_bg_item).run { assertEquals(width, height) } // square cells
        // Category names come from the feed, in this order.
        assertEquals(listOf("nature", "sky"), (0..1).map { (cats.item(it, R.id.bg_main_text) as TextView).text.toString() })
        // A category that is not loaded yet shows a progress dialog while its wallpapers download.
        cats.item(1, R.id.bg_main_text).performClick()
        val d = ShadowDialog.getLatestDialog() as CustomProgressDialog
        assertTrue(d.isShowing)
        // The message view is found by its place in the dialog layout: the second child of the
        // content's first child.
        val msg = (d.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup).getChildAt(1) as TextView
        assertEquals("Loading Backgrounds..", msg.text.toString())
        idleUntil("dialog dismissed") { !d.isShowing }
        // By the time the dialog is dismissed, the second cell already shows CYAN. The first cell
        // is polled until it switches to SKY.
        assertEquals(CYAN, wall(1))
        idleUntil("sky") { wall(0) == SKY }
        // Tapping a wallpaper closes the panel and shows the same image as the collage background.
        walls.item(0, R.id.iv_bg_item).performClick()
        assertEquals(View.GONE, panel.visibility)
        assertEquals(SKY, px(a.findViewById(R.id.iv_main_background_collage)))
        // a wallpaper not in memory arrives later, though a collection runs first
        a.click(R.id.ll_background)
        // Removing the image from Picasso's memory cache makes the tap go through an asynchronous
        // load.
        Picasso.get().invalidate(a.mBackgroundImageList[1].image)
        walls.item(1, R.id.iv_bg_item).performClick()
        // Picasso keeps its targets only weakly, so a garbage collection before the load finishes
        // would lose a target that nothing else holds.
        System.gc()
        idleUntil("cyan background") { px(a.findViewById(R.id.iv_main_background_collage)) == CYAN }
        // back closes the open panel first, then asks
        a.click(R.id.ll_background)
        // The first back press only hides the open panel; no dialog appears yet.
        a.onBackPressed()
        assertEquals(View.GONE, panel.visibility)
        assertNull(ShadowDialog.getLatestDialog() as? AlertDialog)
        a.onBackPressed()
        val ask = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Do you really want to exit?", ask.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // The activity keeps running while the exit dialog is open; only the positive button
        // finishes it.
        assertFalse(a.isFinishing)
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil("finish") { a.isFinishing }
    }

    @Test
    fun borderColourAndDeleteActOnTheTouchedCollagePhoto() {
        // The small photo is added second and lies on top of the big one. The big one is large
        // enough to be hit beside it.
        val a = open(img("big.png", MAGENTA, 300, 300), img("small.png", GREEN, 20, 20))
        val rl = a.findViewById<View>(R.id.rl_main_edit); val fl = a.findViewById<ViewGroup>(R.id.fl_collage)
        a.click(R.id.ll_border)
        val colours = a.rv(R.id.rv_sticker_color)
        idleUntil("colours") { colours.childCount > 2 }
        // A colour tap before any photo is selected changes nothing and only shows a toast.
        colours.item(2, R.id.item_cimg).performClick()
        assertEquals("Please Select a Collage Image", ShadowToast.getTextOfLatestToast())
        // A tap with no movement, on a point covered by the big photo but not the small one,
        // selects the photo at index 0.
        touch(rl, rl.width / 2f - 30, rl.height / 2f) // on the big photo, beside the small one on top
        colours.item(2, R.id.item_cimg).performClick()
        val yellow = ContextCompat.getColor(a, R.color.color_03_Yellow)
        // Colour item 2 maps to the yellow resource and is applied only to the selected photo.
        assertEquals(yellow, (fl.getChildAt(0) as NewStickerView).borderColor)
        assertNotEquals(yellow, (fl.getChildAt(1) as NewStickerView).borderColor)
        // the sticker bar's paint: the real StickerPaintActivity paints a line on the touched photo
        touch(rl, rl.width / 2f - 30, rl.height / 2f)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.ll_stickerbar).visibility)
        a.click(R.id.ll_sticker_paint)
        val pr = shadowOf(a).nextStartedActivityForResult
        // The paint screen is started for a result with request code 1.
        assertEquals(StickerPaintActivity::class.java.name to 1, pr.intent.component!!.className to pr.requestCode)
        val p = Robolectric.buildActivity(StickerPaintActivity::class.java, pr.intent).setup().get()
        val dv = p.findViewById<View>(R.id.dv_erase)
        // Drags across the whole width of the paint surface at mid-height, so a line crosses the
        // photo's centre row.
        touch(dv, 0f, dv.height / 2f, dv.width.toFloat(), 0f)
        p.click(R.id.ib_done)
        // The paint screen's own result code is passed back with no data intent, so the collage
        // has to read the painted image from elsewhere.
        shadowOf(a).receiveResult(pr.intent, shadowOf(p).resultCode, null)
        val big = (fl.getChildAt(0) as NewStickerView).bitmap
        // The centre is now red from the line, while the top row stays magenta, which shows that
        // the rest of the photo kept its pixels.
        assertEquals(listOf(0xFFFF0000.toInt(), MAGENTA), listOf(big.getPixel(big.width / 2, big.height / 2), big.getPixel(big.width / 2, 1)))
        // the sticker bar's delete then acts on the collage frame
        a.click(R.id.ll_sticker_delete)
        assertEquals(1, fl.childCount)
        // What remains is the small photo, not the painted bitmap.
        assertNotSame(big, (fl.getChildAt(0) as NewStickerView).bitmap)
    }

    @Test
    fun offlineCategoryAndTabsAskForInternet() {
        val a = open(img("a.png", MAGENTA))
        val cats = a.rv(R.id.rv_bg_main)
        a.click(R.id.ll_background)
        // Categories are loaded while the network is still up; only the later click happens
        // offline.
        idleUntil("categories") { cats.childCount == 2 }
        // Setting no active network makes the activity treat the device as offline.
        shadowOf(a.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        cats.item(1, R.id.bg_main_text).performClick()
        assertEquals("Please Enable Internet", ShadowToast.getTextOfLatestToast())
        // No progress dialog is shown when offline.
        assertNull(ShadowDialog.getLatestDialog())
        for (id in listOf(R.id.ll_background, R.id.ll_sticker)) {
            // Clearing the last toast makes sure each pass checks the toast from its own click.
            ShadowToast.reset()
            a.click(id)
            assertEquals(a.getString(R.string.enable_internet), ShadowToast.getTextOfLatestToast())
        }
        // Offline, the sticker tab's list stays hidden.
        assertEquals(View.GONE, a.rv(R.id.rv_sticker).visibility)
    }

    /** Home, picker, every collage tool, Save, and FinalActivity shows it all. */
    @Test
    fun collageFromHomeToFinalShowsEverything() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.click(R.id.btn_collage)
        // Storage is granted before the preview screen opens the gallery, so no permission prompt
        // gets in the way.
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE)
        val prev = Robolectric.buildActivity(PreviewActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        prev.click(R.id.fab_gallery)
        val clip = ClipData.newRawUri("", Uri.fromFile(img("a.png", MAGENTA)))
        clip.addItem(ClipData.Item(Uri.fromFile(img("b.png", GREEN))))
        // Two photos come back from the preview's picker; the preview then starts CollageActivity,
        // which is built from that started intent.
        shadowOf(prev).receiveResult(shadowOf(prev).nextStartedActivityForResult.intent, RESULT_OK, Intent().apply { clipData = clip })
        val a = Robolectric.buildActivity(CollageActivity::class.java, shadowOf(prev).nextStartedActivity).setup().get()
        val rl = a.findViewById<View>(R.id.rl_main_edit); val x = rl.width / 2f; val y = rl.height / 2f
        // The same upward drag as in the first test, here by 120 px.
        touch(rl, x, y, 0f, -120f) // photo b up, photo a stays in the middle
        a.click(R.id.ll_background)
        val walls = a.rv(R.id.rv_bgimages)
        idleUntil("wallpapers") { walls.childCount > 0 && px(walls.item(0, R.id.iv_bg_item)) == BROWN }
        walls.item(0, R.id.iv_bg_item).performClick()
        // a sticker goes left, an overlay right
        val fls = a.findViewById<ViewGroup>(R.id.fl_sticker)
        val rvs = a.rv(R.id.rv_sticker); val sub = a.rv(R.id.rv_sub_sticker)
        // Opens a tab, picks a category and its first item, waits until the new view is laid out,
        // then drags it from the centre by dx.
        fun add(tab: Int, cat: Int, colour: Int, dx: Float) {
            a.click(tab)
            // Waiting until no adapter updates are pending keeps getChildAt from returning a view
            // of the previous tab's data.
            idleUntil("categories") { rvs.childCount == 2 && !rvs.hasPendingAdapterUpdates() }
            rvs.item(cat, R.id.iv_sticker_item).performClick()
            idleUntil("items") { sub.childCount == 2 && px(sub.item(0, R.id.item_simg)) == colour }
            // The count before the click, so the new view is expected at index n.
            val n = fls.childCount
            Picasso.get().invalidate(a.mStickerSubList[0].image) // arrives later, after a collection
            sub.item(0, R.id.item_simg).performClick()
            System.gc()
            idleUntil("sticker") { fls.childCount == n + 1 && fls.getChildAt(n).width > 0 }
            // Picking an item hides both the category list and the item list.
            assertEquals(listOf(View.GONE, View.GONE), listOf(rvs.visibility, sub.visibility))
            touch(rl, x, y, dx, 0f)
        }
        // The sticker goes 110 px left and the overlay 110 px right, which leaves photo a
        // uncovered at the centre.
        add(R.id.ll_sticker, 0, PINK, -110f)
        add(R.id.ll_overlay, 1, SHADE, 110f)
        // A tap at the centre now selects photo a for the border colour.
        touch(rl, x, y) // photo a
        a.click(R.id.ll_border)
        val colours = a.rv(R.id.rv_sticker_color)
        idleUntil("colours") { colours.childCount > 2 }
        colours.item(2, R.id.item_cimg).performClick()
        // text: its delete icon opens the text tools, where a new one is added
        fun addText() = ShadowDialog.getLatestDialog().run {
            findViewById<EditText>(R.id.dialogEditText).setText("Hi"); findViewById<View>(R.id.dialog_ok).performClick()
        }
        a.click(R.id.ll_text); addText()
        val tsv = a.mTextStickerView
        // Indices 2 and 3 are the x and y of one corner of the sticker's mapped bounds. The tap is
        // offset by (-2, +2) from that corner.
        val corner = tsv.currentSticker!!.mappedBoundPoints
        touch(rl, corner[2] - 2, corner[3] + 2)
        // Touching that corner removes the current text sticker.
        assertNull(tsv.currentSticker)
        idleUntil("text tools") { a.rv(R.id.rv_text_font).childCount > 1 }
        a.click(R.id.iv_add_text); addText()
        val ts = tsv.currentSticker as TextSticker
        // Two taps in a row on the text open TextEditorDialogFragment, found later by its tag.
        touch(rl, x, y); touch(rl, x, y)
        idleUntil("text editor") { a.supportFragmentManager.findFragmentByTag(TextEditorDialogFragment.TAG)?.view != null }
        val ed = a.supportFragmentManager.findFragmentByTag(TextEditorDialogFragment.TAG)!!.view!!
        ed.findViewById<EditText>(R.id.text_editor_input).run { assertEquals("Hi", text.toString()); setText("Yo") }
        // The fifth colour swatch is expected to be the pink resource.
        ed.findViewById<ViewGroup>(R.id.text_editor_colors).getChildAt(4).performClick()
        ed.findViewById<View>(R.id.text_editor_done).performClick()
        assertEquals("Yo", ts.text)
        assertEquals(ContextCompat.getColor(a, R.color.color_05_Pink), ts.textColor)
        val before = shot(tsv)
        a.rv(R.id.rv_text_font).item(1, R.id.item_tv_font).performClick()
        // Choosing font 1 has to change the rendered text.
        assertFalse(before.sameAs(shot(tsv)))
        a.rv(R.id.rv_text_color).item(1, R.id.item_iv_color).performClick()
        // Colour item 1 of the text colour list is white.
        assertEquals(0xFFFFFFFF.toInt(), ts.textColor)
        // Moves the text 150 px down, below the photos, where the final row scan looks for white.
        touch(rl, x, y, 0f, 150f) // text down
        a.click(R.id.ib_save)
        // Saving finishes the collage and starts FinalActivity.
        idleUntil("saved") { a.isFinishing }
        val next = shadowOf(a).nextStartedActivity
        assertEquals(FinalActivity::class.java.name, next.component!!.className)
        val fin = Robolectric.buildActivity(FinalActivity::class.java, next).setup().get()
        val b = (fin.findViewById<ImageView>(R.id.iv_border_effect).drawable as BitmapDrawable).bitmap
        val xi = x.toInt(); val yi = y.toInt()
        // The final bitmap is read in the same coordinates as rl_main_edit: a at the centre, b 120
        // px up, the sticker 110 px left, the overlay 110 px right, and the wallpaper near the
        // top-left corner.
        assertEquals(listOf(MAGENTA, GREEN, PINK, SHADE, BROWN),
            listOf(b.getPixel(xi, yi), b.getPixel(xi, yi - 120), b.getPixel(xi - 110, yi), b.getPixel(xi + 110, yi), b.getPixel(2, 2)))
        val yellow = ContextCompat.getColor(a, R.color.color_03_Yellow)
        // Photo a is 120 px wide, so its left edge is 60 px left of the centre. The yellow border
        // is expected in the 45 to 60 px band on the centre row.
        assertTrue("border", (xi - 60..xi - 45).any { b.getPixel(it, yi) == yellow })
        // Scans every row from 60 px below the centre to the bottom for a white text pixel.
        assertTrue("text", (yi + 60 until b.height).any { r -> (0 until b.width).any { b.getPixel(it, r) == 0xFFFFFFFF.toInt() } })
    }
}
