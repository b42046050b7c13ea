/*
 * Drives EffectActivity under Robolectric. open() writes a 640 x 400 solid-color PNG to the cache
 * folder and starts the activity on that path. One test taps effect rows and reads GPUImage's
 * private filter by reflection. The other runs SaveTask directly and checks the stored result.
 * Both tests rely on setup() having built mGPUImage.
 */
package com.telrania.creative3d

import android.app.Activity.RESULT_OK
import android.app.ActivityManager
import android.content.Intent
import android.content.pm.ConfigurationInfo
import android.support.v7.widget.RecyclerView
import com.telrania.creative3d.utils.MyUtils
import jp.co.cyberagent.android.gpuimage.GPUImage
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSepiaToneFilter
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

// No GL here: Done blocks forever in getBitmapWithFilterApplied (GL thread never draws), so the
// tests stop at GPUImage.setFilter and run Done's SaveTask on the unfiltered photo.
@RunWith(RobolectricTestRunner::class)
class EffectActivityTest {
    private fun open(): EffectActivity {
        val app = RuntimeEnvironment.getApplication()
        // Sets a GL ES version on the shadowed ActivityManager's device configuration before the
        // activity is built, because setup() runs its creation at once.
        shadowOf(app.getSystemService(ActivityManager::class.java))
            .setDeviceConfigurationInfo(ConfigurationInfo().apply { reqGlEsVersion = 0x20000 })
        val f = TestSupport.imageFile(app.cacheDir, "e.png", 0xFFFF0000.toInt(), 640, 400)
        return Robolectric.buildActivity(EffectActivity::class.java, Intent(app, EffectActivity::class.java)
            .putExtra(app.getString(R.string.text_effect_path), f.path)).setup().get()
    }

    /**
     * Reads the private field [n] declared on [c] from the receiver. getDeclaredField only sees
     * fields declared on that exact class, so the owning class must be named.
     */
    private fun <T> Any.f(c: Class<T>, n: String) = c.getDeclaredField(n).apply { isAccessible = true }.get(this)
    /**
     * Two hops: the activity's mGPUImage field, then that GPUImage's filter field.
     */
    private fun filterOf(a: EffectActivity) = a.f(EffectActivity::class.java, "mGPUImage").f(GPUImage::class.java, "filter")

    @Test
    fun effectTapSetsItsFilterOnThePreview() {
        val a = open()
        val rv = a.findViewById<RecyclerView>(R.id.effectsrecycler)
        // Child 2 of the effects list gives the sepia filter and child 0 the plain GPUImageFilter.
        // The exact-class check below is needed because subclasses such as the sepia filter would
        // also pass an is-GPUImageFilter test.
        rv.getChildAt(2).performClick()
        assertTrue(filterOf(a) is GPUImageSepiaToneFilter)
        rv.getChildAt(0).performClick()
        assertEquals(GPUImageFilter::class.java, filterOf(a)!!.javaClass)
    }

    @Test
    fun saveStoresScreenSizedPhotoAndReturnsOk() {
        val a = open()
        // SaveTask is created as an inner instance of this activity. idleUntil keeps the main
        // looper turning until the task has made the activity finish.
        a.SaveTask().execute()
        TestSupport.idleUntil("finish") { a.isFinishing }
        assertEquals(RESULT_OK, shadowOf(a).resultCode)
        val saved = MyUtils(a).loadBitmapFromInternalStorage(a.getString(R.string.text_myImage))
        // The source is 640 px wide, yet the saved photo must match the display width, so the save
        // scales it. The pixel at (5, 5) keeps the source color because no filter was applied.
        assertEquals(a.resources.displayMetrics.widthPixels, saved.width)
        assertEquals(0xFFFF0000.toInt(), saved.getPixel(5, 5))
    }
}
