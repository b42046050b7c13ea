/*
 * Exercises the ways out of PreviewActivity: gallery picks, a camera shot, denied then granted
 * permissions, the exit dialog and an empty camera result. open() may grant permissions first,
 * then starts the activity with the collage-mode extra. Results are fed back through Robolectric's
 * shadow. Each test then reads the next started activity and whether the activity is finishing.
 * The picker request checked is the one ImagePicker.start builds: ACTION_GET_CONTENT, with
 * EXTRA_ALLOW_MULTIPLE only in collage mode.
 */
package com.telrania.creative3d

import android.Manifest.permission.CAMERA
import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.app.Activity.RESULT_OK
import android.content.ClipData
import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.support.v7.app.AlertDialog
import android.widget.TextView
import com.esafirm.imagepicker.features.ImagePicker
import org.junit.Assert.*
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
class PreviewActivityTest {
    @get:Rule val tmp = TemporaryFolder()

    /**
     * The vararg follows a defaulted parameter, so callers that name permissions must also pass
     * collage positionally, as open(false, CAMERA) does.
     */
    private fun open(collage: Boolean = false, vararg granted: String): PreviewActivity {
        val app = RuntimeEnvironment.getApplication()
        if (granted.isNotEmpty()) shadowOf(app).grantPermissions(*granted)
        val key = app.getString(R.string.text_collagemode)
        return Robolectric.buildActivity(PreviewActivity::class.java,
            Intent(app, PreviewActivity::class.java).putExtra(key, collage)).setup().get()
    }

    private fun click(a: PreviewActivity, id: Int) = a.findViewById<android.view.View>(id).performClick()

    @Test
    fun galleryPicksOpenEditorOrCollageWithoutNonImages() {
        val txt = File(tmp.root, "notes.txt").apply { writeText("x") }
        val png = TestSupport.imageFile(tmp.root, "a.png", 0xFFFF0000.toInt())
        val jpg = TestSupport.imageFile(tmp.root, "b.jpg", 0xFF00FF00.toInt())
        // The first clip item is a text file, and the expected results hold only the png and jpg,
        // so non-image paths are dropped. Items keep their clip order, so the png comes first.
        val clip = ClipData.newRawUri("", Uri.fromFile(txt))
        listOf(png, jpg).forEach { clip.addItem(ClipData.Item(Uri.fromFile(it))) }
        for (collage in listOf(false, true)) {
            val a = open(collage, READ_EXTERNAL_STORAGE)
            click(a, R.id.fab_gallery)
            val req = shadowOf(a).nextStartedActivityForResult
            assertEquals(ImagePicker.REQUEST_CODE, req.requestCode)
            assertEquals(Intent.ACTION_GET_CONTENT, req.intent.action)
            assertEquals(collage, req.intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false))
            // The request recorded above is the one answered, with the three-file clip as its
            // data.
            shadowOf(a).receiveResult(req.intent, RESULT_OK, Intent().apply { clipData = clip })
            val next = shadowOf(a).nextStartedActivity
            if (collage) {
                assertEquals(CollageActivity::class.java.name, next.component!!.className)
                assertEquals(listOf(png.path, jpg.path), next.getStringArrayListExtra("paths"))
            } else {
                assertEquals(EditActivity::class.java.name, next.component!!.className)
                // In single mode only one path is passed on: the first image, the png.
                assertEquals(png.path, next.getStringExtra(a.getString(R.string.text_prev_image_path)))
            }
            assertTrue(a.isFinishing)
        }
    }

    @Test
    fun cameraShotThroughFileProviderOpensEditor() {
        // FileProvider keeps parsed roots in a static cache across tests. Clearing it makes the
        // roots come from this test's app folders.
        TestSupport.resetFileProvider()
        val app = RuntimeEnvironment.getApplication()
        val cam = ComponentName("com.example.cam", "com.example.cam.Capture")
        // Registers an activity with a default-category IMAGE_CAPTURE filter, so an image-capture
        // intent resolves in this package manager.
        shadowOf(app.packageManager).apply {
            addActivityIfNotPresent(cam)
            addIntentFilterForActivity(cam, IntentFilter("android.media.action.IMAGE_CAPTURE")
                .apply { addCategory(Intent.CATEGORY_DEFAULT) })
        }
        val a = open(false, CAMERA)
        click(a, R.id.fab_camera)
        val req = shadowOf(a).nextStartedActivityForResult
        // Request code 1 is the camera request. The last test sends a result under code 1
        // directly.
        assertEquals(1, req.requestCode)
        assertEquals("android.media.action.IMAGE_CAPTURE", req.intent.action)
        val uri = req.intent.getParcelableExtra<Uri>("output")!!
        assertEquals("content", uri.scheme)
        assertEquals(a.packageName + ".provider", uri.authority)
        val dir = a.getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!
        // The name is JPEG_, eight digits, an underscore, six digits, an underscore, optional
        // digits and .jpg. The file already exists before any result arrives.
        assertTrue(uri.lastPathSegment!!.matches(Regex("JPEG_\\d{8}_\\d{6}_\\d*\\.jpg")))
        val shot = File(dir, uri.lastPathSegment!!)
        assertTrue(shot.exists())
        // Overwrites the reserved file with a 120 x 80 image, as the camera would have. The width
        // check below proves the editor receives this very file.
        TestSupport.imageFile(dir, shot.name, 0xFF0000FF.toInt())
        // With null result data, the path must come from the file reserved before the camera was
        // started.
        shadowOf(a).receiveResult(req.intent, RESULT_OK, null)
        val next = shadowOf(a).nextStartedActivity
        assertEquals(EditActivity::class.java.name, next.component!!.className)
        val path = next.getStringExtra(a.getString(R.string.text_prev_image_path))!!
        assertEquals(shot.absolutePath, path)
        assertEquals(120, BitmapFactory.decodeFile(path).width)
        assertTrue(a.isFinishing)
    }

    @Test
    fun deniedPermissionToastsAndOpensNothingUntilGranted() {
        val a = open()
        click(a, R.id.fab_camera)
        // Without a grant, tapping the camera only asks for CAMERA.
        assertArrayEquals(arrayOf(CAMERA), shadowOf(a).lastRequestedPermission.requestedPermissions)
        shadowOf(a).nextStartedActivityForResult // the permission dialog itself
        // Code 1 is also used for the permission result. A denial shows the settings toast and
        // starts nothing.
        a.onRequestPermissionsResult(1, arrayOf(CAMERA), intArrayOf(PERMISSION_DENIED))
        assertEquals("Please Enable Permissions in App Settings in System Setting to Proceed Further",
            ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(a).nextStartedActivityForResult)
        // the gallery's request, once granted, resumes the gallery flow
        click(a, R.id.fab_gallery)
        assertArrayEquals(arrayOf(READ_EXTERNAL_STORAGE), shadowOf(a).lastRequestedPermission.requestedPermissions)
        shadowOf(a).nextStartedActivityForResult
        // The app-wide grant is made before the callback, so any permission check the activity
        // makes at that point sees it.
        shadowOf(a.application).grantPermissions(READ_EXTERNAL_STORAGE)
        a.onRequestPermissionsResult(1, arrayOf(READ_EXTERNAL_STORAGE), intArrayOf(PERMISSION_GRANTED))
        assertEquals(ImagePicker.REQUEST_CODE, shadowOf(a).nextStartedActivityForResult.requestCode)
        // The activity stays open while the picker is pending.
        assertFalse(a.isFinishing)
    }

    @Test
    fun backAsksBeforeExit() {
        val a = open()
        a.onBackPressed()
        assertFalse(a.isFinishing)
        // The back press shows a confirm dialog instead of finishing.
        val d = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Do you really want to exit?", d.findViewById<TextView>(android.R.id.message)!!.text.toString())
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The dialog button's click reaches its handler through the main looper, so the looper
        // must be idled before finishing is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(a.isFinishing)
        // Confirming only finishes; no other screen is opened.
        assertNull(shadowOf(a).nextStartedActivity)
    }

    @Test
    fun cameraResultWithoutShotAsksAgainAndCloses() {
        val a = open()
        // A camera result arrives even though the camera was never started, so there is no shot to
        // open.
        shadowOf(a).callOnActivityResult(1, RESULT_OK, null)
        assertEquals("Please Select Image Again", ShadowToast.getTextOfLatestToast())
        assertTrue(a.isFinishing)
        assertNull(shadowOf(a).nextStartedActivity)
    }
}
