package com.telrania.creative3d

import android.graphics.Bitmap
import android.os.Looper
import android.support.v4.content.FileProvider
import com.squareup.picasso.Picasso
import com.squareup.picasso.PicassoProvider
import com.telrania.creative3d.model.JsonFetching
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/** Shared test fixtures: the feed stand-in, Picasso under Robolectric, image files, waiting. */
object TestSupport {

    /** Base URL of the feed stand-in (stubs/feed), started once on its sample folder. */
    val sampleFeedUrl: String by lazy { startFeed(File("stubs/feed/sample")) }

    /** Starts another feed stand-in on [folder] (any free port) and returns its base URL. */
    fun startFeed(folder: File): String {
        val server = Class.forName("FeedServer").getMethod("start", Int::class.java, File::class.java)
            .invoke(null, 0, folder) as com.sun.net.httpserver.HttpServer
        return "http://localhost:" + server.address.port
    }

    /** Points JsonFetching at [url] and makes Picasso usable in this test's application. */
    fun useFeed(url: String = sampleFeedUrl) {
        System.setProperty(JsonFetching.URL_PROPERTY, url)
        Picasso::class.java.getDeclaredField("singleton").apply { isAccessible = true }.set(null, null)
        Robolectric.setupContentProvider(PicassoProvider::class.java, "com.telrania.creative3d.com.squareup.picasso")
    }

    /** Forgets FileProvider's static roots, which may point into an earlier test's app folders. */
    fun resetFileProvider() =
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()

    /** Writes a solid [color] PNG image file of w x h pixels. */
    fun imageFile(dir: File, name: String, color: Int, w: Int = 120, h: Int = 80): File {
        dir.mkdirs()
        val file = File(dir, name)
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(color)
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }

    /** Runs the main looper (and lets background threads work) until [done] holds. */
    fun idleUntil(what: String, seconds: Long = 20, done: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (!done()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
    }
}
