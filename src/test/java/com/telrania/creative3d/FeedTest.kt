/*
 * Checks JsonFetching against a local HTTP server that serves a temporary folder. fetch() builds a
 * JsonFetching with a listener and idles until it fires, asserting that the callback arrives on
 * the main looper. One test reads the category list, one category image and a category's stickers.
 * The other points at a closed port and checks that no listener runs and that the collage sticker
 * panel still opens, empty.
 */
package com.telrania.creative3d

import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Looper
import android.view.View
import com.telrania.creative3d.interfaces.JsonListener
import com.telrania.creative3d.model.JsonFetching
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.ServerSocket
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class FeedTest {
    @get:Rule val tmp = TemporaryFolder()

    private fun fetch(ref: Int): JSONObject {
        var got: JSONObject? = null
        JsonFetching(ref, JsonListener { assertSame(Looper.getMainLooper(), Looper.myLooper()); got = it })
        TestSupport.idleUntil("feed $ref") { got != null }
        return got!!
    }

    @Test fun catalogueAndCategoryItemsComeFromTheFeedFolder() {
        val root = tmp.newFolder("feed")
        // Each subfolder of stickers becomes a category named after the folder, spaces included,
        // as the expected name Love Stars shows.
        TestSupport.imageFile(File(root, "stickers/Hearts"), "a.png", Color.RED)
        TestSupport.imageFile(File(root, "stickers/Love Stars"), "b.png", Color.BLUE)
        TestSupport.imageFile(File(root, "stickers/Love Stars"), "c.png", Color.GREEN)
        // a trailing slash on the base URL must not break the request path
        System.setProperty(JsonFetching.URL_PROPERTY, TestSupport.startFeed(root) + "/")
        // Reference 201 requests the category list. A category id taken from that list requests
        // that category's stickers, as the last assertion does.
        val cats = fetch(201)
        val arr = cats.getJSONArray("categories")
        assertEquals(listOf("Hearts", "Love Stars"), (0 until arr.length()).map { arr.getJSONObject(it).getString("name") })
        // imageUrl is a base that each category's image path is appended to directly. The blue
        // pixel shows that the Love Stars image is its b.png.
        val url = cats.getString("imageUrl") + arr.getJSONObject(1).getString("image")
        assertEquals(Color.BLUE, URL(url).openStream().use { BitmapFactory.decodeStream(it) }.getPixel(3, 3))
        assertEquals(2, fetch(arr.getJSONObject(1).getInt("id")).getJSONArray("stickers").length())
    }

    @Test fun unreachableFeedCallsNoListenerAndCollageStillWorks() {
        // Binding port 0 and closing the socket at once yields a local port with nothing
        // listening, so connections to it are refused.
        val port = ServerSocket(0).use { it.localPort }
        TestSupport.useFeed("http://localhost:$port")
        var called = false
        JsonFetching(201, JsonListener { called = true })
        val photo = TestSupport.imageFile(tmp.root, "p.png", Color.RED)
        val act = Robolectric.buildActivity(CollageActivity::class.java,
            Intent().putStringArrayListExtra("paths", arrayListOf(photo.path))).setup().get()
        // Waits until no thread whose name starts with JsonFetching is alive. It then drains the
        // main looper, so any late callback would already have run before called is checked.
        TestSupport.idleUntil("fetches to fail") { Thread.getAllStackTraces().keys.none { it.name.startsWith("JsonFetching") } }
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(called)
        act.findViewById<View>(R.id.ll_sticker).performClick()
        assertEquals(View.VISIBLE, act.mRvSticker.visibility)
        // Without feed data the sticker list still becomes visible, holding zero items.
        assertEquals(0, act.mRvSticker.adapter!!.itemCount)
    }
}
