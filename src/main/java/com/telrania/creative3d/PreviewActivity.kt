/*
 * Lets the user pick photos by camera or gallery, hands their file paths to an edit or collage
 * screen, then closes itself. Each button click records the chosen source in mCamMode. It asks for
 * the needed permission if that is missing, and otherwise opens the camera or the picker directly.
 * The permission callback reads mCamMode to resume the same source. Both kinds of result reach
 * onActivityResult, which builds a path list and calls launchActivity. mCollageMode, read once
 * from the starting intent, picks the target screen and whether the picker returns one image or
 * several.
 */
package com.telrania.creative3d

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.support.design.widget.FloatingActionButton
import android.support.v4.app.ActivityCompat
import android.support.v4.content.FileProvider
import android.support.v7.app.AppCompatActivity
import android.util.DisplayMetrics
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.RelativeLayout
import android.widget.Toast

import com.telrania.creative3d.ads.LoadNativeAds
import com.telrania.creative3d.ads.NativeListener
import com.telrania.creative3d.utils.ImageFileFilter
import com.telrania.creative3d.utils.MyUtils
import com.esafirm.imagepicker.features.ImagePicker
import com.esafirm.imagepicker.model.Image

import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

class PreviewActivity : AppCompatActivity() {

    private var mScreenWidth: Int = 0
    private var mScreenHeight: Int = 0
    /**
     * Read from the starting intent in onCreate. True sends results to CollageActivity and lets
     * the gallery return up to 8 images; false sends one path to EditActivity.
     */
    private var mCollageMode: Boolean = false
    /**
     * Set by the button clicks so onRequestPermissionsResult knows which source to reopen; true
     * means camera, false means gallery.
     */
    private var mCamMode: Boolean = false

    private lateinit var mNativeAdContainer: RelativeLayout
    private lateinit var mNativeAds: LoadNativeAds
    private lateinit var myUtils: MyUtils
    private lateinit var mFabCamera: FloatingActionButton
    private lateinit var mFabGallery: FloatingActionButton
    private lateinit var mAnimScale: Animation
    /**
     * Filled by createImageFile just before the camera starts. onActivityResult reads it back,
     * because the camera writes into that file rather than returning a path.
     */
    private lateinit var mCameraPath: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_preview)
        // Any exception during setup is only printed, so the screen can stay open with some
        // listeners never set.
        try {
            val displayMetrics = DisplayMetrics()
            windowManager.defaultDisplay.getMetrics(displayMetrics)
            mScreenWidth = displayMetrics.widthPixels
            mScreenHeight = displayMetrics.heightPixels
            // Must run before the animation assignments below, since those lateinit fields are
            // filled only by setIds.
            setIds()
            myUtils = MyUtils(this@PreviewActivity)

            mFabCamera.animation = mAnimScale
            mFabGallery.animation = mAnimScale

            if (!myUtils.isNetworkAvailable) {
                Toast.makeText(this, R.string.enable_internet, Toast.LENGTH_SHORT).show()
            }

            mCollageMode = intent.getBooleanExtra(getString(R.string.text_collagemode), false)

            // === Native Ads ===
            val mEditnativeAdID = getString(R.string.admob_main_native_id)
            // The ad container becomes visible only once the loader reports an ad; onDestroy
            // releases this loader.
            mNativeAds = LoadNativeAds(this@PreviewActivity, mNativeAdContainer, mEditnativeAdID, object : NativeListener {
                override fun onNativeAdLoaded() {
                    mNativeAdContainer.visibility = View.VISIBLE
                }
            })

            mFabCamera.setOnClickListener {
                mCamMode = true
                if (!hasPermissions(this, Manifest.permission.CAMERA)) {
                    // The request code is not checked in onRequestPermissionsResult, which relies
                    // on mCamMode instead.
                    ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), 1)
                } else {
                    dispatchTakePictureIntent()
                }

            }
            mFabGallery.setOnClickListener {
                mCamMode = false
                if (!hasPermissions(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), 1)
                } else {
                    openGallery()
                }

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @Throws(IOException::class)
    private fun createImageFile(): File {
        // createTempFile also inserts a generated number between prefix and suffix, so two shots
        // in the same second still get distinct files.
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val imageFileName = "JPEG_" + timeStamp + "_"
        val storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        val image = File.createTempFile(
            imageFileName,  /* prefix */
            ".jpg",  /* suffix */
            storageDir      /* directory */
        )
        mCameraPath = image.absolutePath
        return image
    }

    private fun dispatchTakePictureIntent() {
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // If no app can handle the capture intent, the click does nothing and shows no message.
        if (takePictureIntent.resolveActivity(packageManager) != null) {
            var photoFile: File? = null
            try {
                photoFile = createImageFile()
            } catch (ex: IOException) {

            }
            // A failed file creation leaves photoFile null, so the camera is not started and the
            // user gets no message.
            if (photoFile != null) {
                // The authority is the package name plus .provider and has to match a FileProvider
                // declared for this app, so the camera gets a content URI rather than a raw path.
                val photoURI = FileProvider.getUriForFile(
                    this,
                    packageName + ".provider", photoFile
                )
                // The camera saves the full image to this URI.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                // Request code 1 is what onActivityResult checks to recognise a camera result.
                startActivityForResult(takePictureIntent, 1)
            }
        }
    }

    /**
     * Returns true when every given permission is granted; always true below API 23.
     */
    private fun hasPermissions(context: Context?, vararg permissions: String): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null) {
            for (permission in permissions) {
                val result = ActivityCompat.checkSelfPermission(context, permission)
                if (result != PackageManager.PERMISSION_GRANTED) {
                    return false
                }
            }
        }
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        try {
            // Camera result: a one-item list holding mCameraPath. If mCameraPath was never set in
            // this instance, reading it throws and the outer catch closes the screen.
            if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
                val mImagePathList = ArrayList<String>()
                mImagePathList.add(mCameraPath)
                launchActivity(mImagePathList)
            }
            // Checked independently of the camera branch; the picker library itself decides
            // whether this result belongs to it.
            if (ImagePicker.shouldHandle(requestCode, resultCode, data)) {
                try {
                    val mImagePathList = ArrayList<String>()
                    val images: List<Image> = ImagePicker.getImages(data)
                    for (mImage in images) {
                        val mSelectedFile = File(mImage.path)
                        val mImageFileFilter = ImageFileFilter(mSelectedFile)
                        // Files the ImageFileFilter rejects are dropped. For example, picking 3
                        // images of which one is refused passes 2 paths on.
                        if (mImageFileFilter.accept(mSelectedFile)) {
                            mImagePathList.add(mImage.path)
                        }
                    }
                    launchActivity(mImagePathList)

                } catch (e: Exception) {
                    // Edit mode with every file refused: nothing opens and this screen stays.
                    Toast.makeText(this, "Please Select Image Again", Toast.LENGTH_SHORT).show()
                }
            }
        } catch (e: Exception) {
            // Any failure not caught by the inner block, including one in the camera branch, shows
            // a toast and closes this screen.
            Toast.makeText(this, "Please Select Image Again", Toast.LENGTH_SHORT).show()
            e.printStackTrace()
            finish()
        }

    }

    /**
     * Starts the next screen and finishes this one. Collage mode passes the whole list under the
     * key paths. Edit mode passes only the first path under a string-resource key, so an empty
     * list throws IndexOutOfBoundsException for the caller to catch.
     */
    private fun launchActivity(mImagePathList: ArrayList<String>) {
        startActivity(
            if (mCollageMode) {
                Intent(this@PreviewActivity, CollageActivity::class.java)
                    .putStringArrayListExtra("paths", mImagePathList)
            } else {
                Intent(this@PreviewActivity, EditActivity::class.java)
                    .putExtra(
                        getString(R.string.text_prev_image_path),
                        mImagePathList[0]
                    )
            }
        )
        finish()
    }

    override fun onBackPressed() {
        // Back asks for confirmation. Because the dialog is not cancelable, it closes only through
        // Yes, which finishes the activity, or No.
        val alertDialogBuilder = android.support.v7.app.AlertDialog.Builder(this@PreviewActivity)
        alertDialogBuilder.setTitle("Exit")
        alertDialogBuilder.setIcon(R.mipmap.ic_launcher)
        alertDialogBuilder
            .setMessage("Do you really want to exit?")
            .setCancelable(false)
            .setPositiveButton("Yes", DialogInterface.OnClickListener { _, _ -> finish() })
            .setNegativeButton("No", DialogInterface.OnClickListener { dialog, _ -> dialog.cancel() })
            .create()
        alertDialogBuilder.show()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first result is checked, since every request here asks for a single permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                Toast.makeText(
                    this,
                    "Please Enable Permissions in App Settings in System Setting to Proceed Further",
                    Toast.LENGTH_SHORT
                )
                    .show()
            }
        } else {
            // Below API 23 this toast appears whenever the callback runs, whatever the results
            // hold.
            Toast.makeText(this, "Please Enable Permissions in Settings ", Toast.LENGTH_SHORT)
                .show()
        }

        // Whatever the outcome, the chosen source is retried, and it opens only if its permission
        // is now held.
        if (mCamMode) {
            if (hasPermissions(this, Manifest.permission.CAMERA)) {
                dispatchTakePictureIntent()
            }
        } else {
            if (hasPermissions(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                openGallery()
            }
        }
    }

    private fun openGallery() {
        // Both pickers get the same theme and the same a and b calls. Collage mode allows up to 8
        // images, and edit mode allows one.
        val mImagePicker =
            if (mCollageMode) {
                ImagePicker.create(this@PreviewActivity)
                    .theme(R.style.AppTheme)
                    .a(false)
                    .b(true)
                    .multi()
                    .limit(8)
            } else {
                ImagePicker.create(this@PreviewActivity)
                    .theme(R.style.AppTheme)
                    .a(false)
                    .b(true)
                    .single()
            }
        // The picker's result arrives in onActivityResult, where ImagePicker.shouldHandle
        // recognises it.
        mImagePicker.start()
    }

    private fun setIds() {
        mNativeAdContainer = findViewById(R.id.rl_ad_preview)
        mFabCamera = findViewById(R.id.fab_camera)
        mFabGallery = findViewById(R.id.fab_gallery)
        // Loaded here and assigned to both buttons in onCreate.
        mAnimScale = AnimationUtils.loadAnimation(this, R.anim.scale)
    }

    override fun onDestroy() {
        // Releases the native ad loader created in onCreate before the activity is torn down.
        mNativeAds.destroyAds()
        super.onDestroy()
    }
}
