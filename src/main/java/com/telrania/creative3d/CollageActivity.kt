/*
 * Drives the collage editor screen. Images passed in the launching intent as "paths" become
 * movable NewStickerView items in a collage frame, and the user can add network-loaded stickers,
 * overlays and backgrounds, styled text stickers and border colours before saving. Catalogue data
 * goes from JsonFetching through a JsonListener lambda into a jsonReq parser, which fills one of
 * the shared ArrayLists read directly by the inner RecyclerView adapters. mStickerView and
 * mStkCollageMode record the last touched image sticker, so the sticker bar's flip, paint, erase
 * and delete act on it, with paint and erase passing the bitmap through internal storage and
 * onActivityResult. Saving shows an interstitial if one is loaded and otherwise runs SaveTask at
 * once; SaveTask snapshots the main layout, stores it and moves on to FinalActivity.
 */
package com.telrania.creative3d

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Layout
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import com.telrania.creative3d.interfaces.JsonListener
import com.telrania.creative3d.model.JsonFetching
import com.telrania.creative3d.pojos.BgMainPOJO
import com.telrania.creative3d.pojos.BgSubPOJO
import com.telrania.creative3d.pojos.StickerPOJO
import com.telrania.creative3d.pojos.StickerSubPOJO
import com.telrania.creative3d.textSticker.BitmapStickerIcon
import com.telrania.creative3d.textSticker.DeleteIconEvent
import com.telrania.creative3d.textSticker.FlipHorizontallyEvent
import com.telrania.creative3d.textSticker.FlipVerticallyEvent
import com.telrania.creative3d.textSticker.FontProvider
import com.telrania.creative3d.textSticker.Sticker
import com.telrania.creative3d.textSticker.TextSticker
import com.telrania.creative3d.textSticker.TextStickerView
import com.telrania.creative3d.textSticker.ZoomIconEvent
import com.telrania.creative3d.utils.BitmapResizer
import com.telrania.creative3d.utils.CustomProgressDialog
import com.telrania.creative3d.utils.ImageFileFilter
import com.telrania.creative3d.utils.MyUtils
import com.telrania.creative3d.view.CircleImageView
import com.telrania.creative3d.view.NewStickerView
import com.esafirm.imagepicker.features.ImagePicker
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.squareup.picasso.Picasso

import java.io.File
import java.util.ArrayList
import java.util.Arrays

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class CollageActivity : AppCompatActivity(){

    // viewgroup
    private lateinit var mRlMain: RelativeLayout
    /**
     * Category grid shared by sticker and overlay modes; whether it shows mStickerList or
     * mOverlayList depends on mStickerMode at bind time.
     */
    lateinit var mRvSticker: RecyclerView  // rv stickers
    /**
     * Grid of the images in one category, filled by jsonReqSubStickers, which also slides it open
     * in place of mRvSticker.
     */
    lateinit var mRvSubSticker: RecyclerView
    /**
     * Bar holding erase, flip, paint and delete for image stickers; a sticker touch shows it, and
     * hideAll or a delete hides it.
     */
    private lateinit var mLlStickerBar: LinearLayout
    private lateinit var mRvStickerColor: RecyclerView
    private lateinit var mRvBgCategories: RecyclerView
    private lateinit var mRvBGImages: RecyclerView
    /**
     * Background panel holding the category list and image grid; onBackPressed closes it before it
     * offers to exit.
     */
    lateinit var mLlRvBackground: LinearLayout


    lateinit var myUtils: MyUtils
    /**
     * Resolved colour values, null until init runs; setColor and the adapters read them with !!,
     * so nothing may read them before init.
     */
    private var mBlueColor: Int? = null
    private var mBlackColor: Int? = null
    private var mWhiteColor: Int? = null

    /**
     * True in sticker mode and false in overlay mode; RvStickerAdapter picks its list by it, and
     * jsonReqSubStickers picks the "stickers" or "overlays" array by it when the response arrives.
     */
    var mStickerMode = true
    /**
     * Category code that loadSubStickers passes to JsonFetching; it must hold the chosen
     * category's code before that call.
     */
    var mSRefCode = 0
    /**
     * Code of the selected background category, set to the first category's id when the category
     * list arrives.
     */
    var mBgRef = 0

    // Constants
    companion object {
        /**
         * Request codes matched in onActivityResult after the ImagePicker.shouldHandle check.
         */
        private const val PAINTREQCODE = 1
        private const val ERASEREQCODE = 2
        /**
         * Fixed JsonFetching codes for the sticker, overlay and background-category catalogues, as
         * opposed to PAINTREQCODE and ERASEREQCODE, which are activity request codes.
         */
        private const val STICKERREFCODE = 201
        private const val OVERLAYREFCODE = 270
        private const val BACKGROUNDREFCODE = 1195
    }

    // Array lists
    lateinit var mStickerList: ArrayList<StickerPOJO>
    /**
     * Overlay categories, appended by jsonReqOverlays and shown by RvStickerAdapter when
     * mStickerMode is false.
     */
    lateinit var mOverlayList: ArrayList<StickerPOJO>
    /**
     * Images of the category last loaded by loadSubStickers; each response clears it first.
     */
    lateinit var mStickerSubList: ArrayList<StickerSubPOJO>
    lateinit var mBackgroundImageList: ArrayList<BgSubPOJO>
    lateinit var mBackgroundCategoryList: ArrayList<BgMainPOJO>

    /**
     * The image sticker that the sticker bar acts on. It is a detached view from init until the
     * first sticker is added, then the latest added or touched one.
     */
    lateinit var mStickerView: NewStickerView                   //sticker view
    private lateinit var mRvStickerAdapter: RvStickerAdapter
    private lateinit var mRvSubStickerAdapter: RvSubStickerAdapter
    private lateinit var mRvStickerColorAdapter: RvStickerColorAdapter

    // vars
    val mColorArray = intArrayOf(
        R.color.color_01_Black,
        R.color.color_02_White,
        R.color.color_03_Yellow,
        R.color.color_04_Bisque,
        R.color.color_05_Pink,
        R.color.color_06_Coral,
        R.color.color_07_HotPink,
        R.color.color_08_Tomato,
        R.color.color_09_OrangeRed,
        R.color.color_10_Red,
        R.color.color_11_Salmon,
        R.color.color_12_SandyBrown,
        R.color.color_13_Khaki,
        R.color.color_14_LightCoral,
        R.color.color_15_BurlyWood,
        R.color.color_16_PaleVioletRed,
        R.color.color_17_Goldenrod,
        R.color.color_18_Orchid,
        R.color.color_19_LightGrey,
        R.color.color_20_Chocolate,
        R.color.color_21_MediumVioletRed,
        R.color.color_22_DarkKhaki,
        R.color.color_23_DarkGoldenrod,
        R.color.color_24_FireBrick,
        R.color.color_25_GreenYellow,
        R.color.color_26_DarkMagenta,
        R.color.color_27_LightSkyBlue,
        R.color.color_28_Olive,
        R.color.color_29_Aquamarine,
        R.color.color_30_MediumAquamarine,
        R.color.color_31_CornflowerBlue,
        R.color.color_32_RoyalBlue,
        R.color.color_33_Turquoise,
        R.color.color_34_LimeGreen,
        R.color.color_35_LightSeaGreen,
        R.color.color_36_DodgerBlue,
        R.color.color_37_DeepSkyBlue,
        R.color.color_38_DarkCyan,
        R.color.color_39_Blue,
        R.color.color_40_white,

        )

    /**
     * Slide animations that openView and closeView play; setIds loads them, so they exist before
     * any panel opens.
     */
    private lateinit var mBottomUp: Animation
    private lateinit var mBottomDown: Animation
    /**
     * Display size in pixels, read in onCreate before any image is decoded; it sets the
     * third-of-screen decode bounds and the background cell size.
     */
    private var mScreenWidth =0
    private var mScreenHeight =0

    /**
     * Picks the frame that the sticker-bar delete removes from: true for mFlCollage, set by a
     * touch on a collage image; false for mFlSticker, set by a touch on an added sticker.
     */
    var mStkCollageMode= false
    private lateinit var mTvBackground: TextView
    private lateinit var mTvBorder: TextView
    private lateinit var mTvGallery: TextView
    private lateinit var mTvSticker:TextView
    private lateinit var mTvOverlay: TextView
    private lateinit var mTvText: TextView
    private lateinit var mIvBackground: ImageView
    private lateinit var mIvBorder: ImageView
    private lateinit var mIvGallery: ImageView
    private lateinit var mIvSticker: ImageView
    private lateinit var mIvOverlay: ImageView
    private lateinit var mIvText: ImageView
    /**
     * Holds stickers added by addSticker; both addSticker's touch handler and SaveTask cast every
     * child to NewStickerView.
     */
    private lateinit var mFlSticker: FrameLayout
    /**
     * Holds the collage images from the intent and from the gallery picker, added through
     * addStickerCollage.
     */
    private lateinit var mFlCollage: FrameLayout
    lateinit var mIbHide: ImageButton //hide
    lateinit var mIbSave: ImageButton //save
    private lateinit var mLlGallery: LinearLayout
    private lateinit var mLlSticker: LinearLayout
    private lateinit var mLlBorder: LinearLayout
    private lateinit var mLlBackground: LinearLayout
    private lateinit var mLlOverlay: LinearLayout
    private lateinit var mLlText: LinearLayout
    lateinit var mIvMainBackground: ImageView
    private lateinit var mLlStickerDelete: LinearLayout
    private lateinit var mLlStickerFlip: LinearLayout
    private lateinit var mLlStickerErase: LinearLayout
    private lateinit var mLlStickerPaint: LinearLayout

    private lateinit var mProgressbar:ProgressBar

    /**
     * Canvas for text stickers; SaveTask locks it before taking the snapshot.
     */
    lateinit var mTextStickerView: TextStickerView
    lateinit var mTextSticker: TextSticker

    lateinit var mRvFontText: RecyclerView
    lateinit var mRvColorText: RecyclerView
    lateinit var mFontProvider: FontProvider
    lateinit var mSbShadowText: SeekBar
    lateinit var mSbSizeText: SeekBar
    private lateinit var mSbOpcaityText: SeekBar
    private lateinit var mIvAddText: ImageView
    private lateinit var mIvBoldText: ImageView
    private lateinit var mIvItalicText: ImageView
    private lateinit var mIvUnderlineText: ImageView
    private lateinit var mIvCloseText: ImageView
    private lateinit var mLlTextTools: LinearLayout

    lateinit var mProgressDialog: CustomProgressDialog
    // The started SaveTask, which onDestroy cancels.
    private var mSaveTask: SaveTask? = null
    private lateinit var mRvBgImageAdapter:RvBgImageAdapter
    private lateinit var mRvBgCategoryAdapter:RvBgCategoryAdapter

    // admob ads
    private lateinit var mAdmobInterstitial: InterstitialAd    //full screen
    /**
     * Interstitial shown by showStkAd on the sticker and overlay tabs; its listener only reloads
     * it.
     */
    private lateinit  var mAdmobInterstitialStk: InterstitialAd    //full screen sticker
    /**
     * Interstitial shown before the gallery picker; its listener opens the picker when the ad
     * closes.
     */
    private lateinit  var mAdmobInterstitialGal: InterstitialAd    //full screen images


    /**
     * Only index 1, storage read, is checked before the gallery opens, but the permission request
     * asks for both entries.
     */
    private val mPermissions = arrayOf(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)


    /**
     * Builds the non-view state and wires adapters and layout managers onto the views that setIds
     * found, so it must run after setIds. Each interstitial gets its listener right after its
     * first loadAd call.
     */
    private fun init() {
        mProgressDialog = CustomProgressDialog(this)
        mBlueColor = ContextCompat.getColor(this, R.color.blue)
        mBlackColor = ContextCompat.getColor(this, R.color.color_black)
        mWhiteColor = ContextCompat.getColor(this, R.color.white)
        mStickerList = ArrayList()
        mOverlayList = ArrayList()
        mStickerSubList = ArrayList()
        mBackgroundImageList = ArrayList()
        mBackgroundCategoryList = ArrayList()
        // Detached placeholder, so the sticker-bar handlers have a view to act on before any
        // sticker exists.
        mStickerView = NewStickerView(this)
        myUtils = MyUtils(this)

        mRvColorText.adapter = RvTextColorAdapter()
        mRvColorText.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)

        mRvFontText.adapter = RvFontAdapter()
        mRvFontText.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)

        mRvStickerAdapter = RvStickerAdapter()
        // Three columns per row, the same as the sub-sticker grid.
        mRvSticker.layoutManager = GridLayoutManager(this, 3)
        mRvSticker.adapter = mRvStickerAdapter

        mRvSubStickerAdapter = RvSubStickerAdapter()
        mRvSubSticker.layoutManager = GridLayoutManager(this, 3)
        mRvSubSticker.adapter = mRvSubStickerAdapter

        mRvStickerColorAdapter = RvStickerColorAdapter()
        mRvStickerColor.layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        mRvStickerColor.adapter = mRvStickerColorAdapter

        // admob ads and interstitial
        mAdmobInterstitial = InterstitialAd(applicationContext)
        // Save interstitial; loadAdMobInterstital gives it a listener that starts SaveTask when
        // the ad closes.
        mAdmobInterstitial.adUnitId = getString(R.string.admob_full_id)
        mAdmobInterstitial.loadAd(AdRequest.Builder().build())
        loadAdMobInterstital()
        mAdmobInterstitialStk = InterstitialAd(applicationContext)
        mAdmobInterstitialStk.adUnitId = getString(R.string.admob_sticker_full_id)
        mAdmobInterstitialStk.loadAd(AdRequest.Builder().build())
        loadAdMobInterstitalStk()
        mAdmobInterstitialGal = InterstitialAd(applicationContext)
        mAdmobInterstitialGal.adUnitId = getString(R.string.admob_sticker_full_id)
        mAdmobInterstitialGal.loadAd(AdRequest.Builder().build())
        loadAdMobInterstitalGal()

        /////// Background
        mRvBgCategories.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        mRvBgCategoryAdapter =RvBgCategoryAdapter()
        mRvBgCategories.adapter=mRvBgCategoryAdapter


        // Two columns; the ViewHolder's init fixes the size of each cell.
        mRvBGImages.layoutManager = GridLayoutManager(this,2)
        mRvBgImageAdapter = RvBgImageAdapter()
        mRvBGImages.adapter=mRvBgImageAdapter


    }
    /**
     * Returns false at the first permission not granted and true when all are granted. Below API
     * 23, or with a null context, it returns true without checking, because runtime grants exist
     * only from API 23.
     */
    private fun hasPermissions(context: Context?, vararg permissions: String): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null) {
            for (permission in permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false
                }
            }
        }
        return true
    }
    /**
     * Whatever the request code or results, the gallery opens only if storage read permission is
     * held now; a denial does nothing more.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (hasPermissions(this, mPermissions[1])) {
            openGallery()
        }
    }
    /**
     * With storage read permission it starts ImagePicker in multi mode for up to four images, and
     * the result comes back through onActivityResult. Without it, it requests both permissions
     * with code 1, and onRequestPermissionsResult calls back into this method's path.
     */
    private fun openGallery() {
        if (hasPermissions(this, mPermissions[1])) {
            ImagePicker.create(this)
                .theme(R.style.AppTheme)
                .a(false)
                .b(true)
                .multi()
                .limit(4)
                .start()
        } else {
            ActivityCompat.requestPermissions(this, mPermissions, 1)
        }
    }
    fun showEnableInternetToast() {
        Toast.makeText(this, getString(R.string.enable_internet), Toast.LENGTH_SHORT).show()
    }
    /////// Save Task
    @SuppressLint("StaticFieldLeak")
    inner class SaveTask : AsyncTask<Void, Void, Void>(){
        /**
         * Snapshot of mRlMain, taken on the UI thread in onPreExecute; if it is null,
         * doInBackground writes nothing.
         */
        var image: Bitmap? = null
        /**
         * Runs off the UI thread and writes the snapshot under the name "myImage". It returns null
         * in every case, and FinalActivity starts afterwards whether or not anything was written.
         */
        override fun doInBackground(vararg params: Void?): Void? {
            if(image!=null){
                myUtils.saveImageToInternalStorage(image, "myImage")
            }
            return null
        }

        @Suppress("DEPRECATION")
        override fun onPreExecute() {
            // Runs on the UI thread before doInBackground. The dialog is shown, panels are closed,
            // the text view is locked and the borders of mFlSticker's children are turned off
            // before loadBitmapFromView, so the snapshot holds the composition without the editing
            // chrome.
            super.onPreExecute()
            showProgressDialog("Loading..")
            hideAll()
            mTextStickerView.isLocked = true //lock text view
            for (i in 0 until mFlSticker.childCount) {
                val stickerView = mFlSticker.getChildAt(i) as NewStickerView
                stickerView.setBorderVisibility(false)
            }
            image = myUtils.loadBitmapFromView(mRlMain)
        }

        override fun onPostExecute(result: Void?) {
            // Back on the UI thread after the write. finish() takes the editor off the back stack
            // once FinalActivity starts.
            super.onPostExecute(result)
            dismissProgressDialog()
            startActivity(Intent(this@CollageActivity,FinalActivity::class.java))
            finish()
        }
    }
    /**
     * The lambda forwards whatever JSONObject the listener receives to jsonReqOverlays;
     * OVERLAYREFCODE selects the overlay catalogue.
     */
    private fun loadOverlays() {
        val jsonListener = JsonListener { json -> jsonReqOverlays(json) }
        JsonFetching(OVERLAYREFCODE, jsonListener)
    }
    /**
     * Appends one StickerPOJO per entry of "categories" without clearing first, so each response
     * adds to mOverlayList. Image paths get the response's "imageUrl" as a prefix, with one host
     * name replaced by another. A missing key leaves that field at its default. A JSONException
     * stops the loop and keeps the entries already added. No adapter is notified here; the overlay
     * tab does that when it opens.
     */
    private fun jsonReqOverlays(json: JSONObject) {
        try {
            val imageUrl = json.getString("imageUrl").replace("legacy-host.example", "images-host.example")
            val array = json.getJSONArray("categories")
            val size = array.length()
            for (i in 0 until size) {
                val stickerPOJO = StickerPOJO()
                val jObj = array.getJSONObject(i)
                if (jObj.has("image")) {
                    stickerPOJO.image = imageUrl + jObj.getString("image")
                }
                if (jObj.has("name")) {
                    stickerPOJO.name = jObj.getString("name")
                }
                if (jObj.has("id")) {
                    stickerPOJO.refcode = jObj.getString("id")
                }
                // Added even when keys are missing, so list positions match the response's array.
                mOverlayList.add(stickerPOJO)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }
    /**
     * Dismisses only a dialog that is showing, so onDestroy and the error paths may call it at any
     * time.
     */
    private fun dismissProgressDialog() {
        if (mProgressDialog.isShowing) {
            mProgressDialog.dismiss()
        }
    }

    /**
     * Requests the wallpapers of the given category code; jsonReqBackgroundCategories also calls
     * it for the first category.
     */
    fun loadBackgroundImages(refCode: Int) {
        val jsonListener = JsonListener { json -> jsonReqBackgroundImages(json) }
        JsonFetching(refCode, jsonListener)
    }

    /**
     * This response uses the lowercase key "imageurl", unlike the sticker parsers. The list is
     * cleared before parsing, so the grid holds only the latest category. On a JSONException the
     * progress dialog is dismissed and the entries parsed so far stay in the list.
     */
    private fun jsonReqBackgroundImages(json: JSONObject) {
        mBackgroundImageList.clear()
        try {
            val imageUrl = json.getString("imageurl").replace("legacy-host.example", "images-host.example")
            val array = json.getJSONArray("wallpapers")
            val size = array.length()
            for (i in 0 until size) {
                val bgSubPOJO = BgSubPOJO()
                val jObj = array.getJSONObject(i)
                if (jObj.has("image")) {
                    val img = jObj.getString("image")
                    bgSubPOJO.image= imageUrl + img
                }
                // Added even without "image", so the grid keeps one cell per wallpaper entry.
                mBackgroundImageList.add(bgSubPOJO)
            }
            mRvBgImageAdapter.notifyDataSetChanged()
        } catch (e: JSONException) {
            dismissProgressDialog()
            e.printStackTrace()
        }

    }
    /**
     * Called once in onCreate, and again from the background tab if the list is still empty.
     */
    private fun loadBackgroundCategories() {
        val jsonListener = JsonListener { json -> jsonReqBackgroundCategories(json) }
        JsonFetching(BACKGROUNDREFCODE, jsonListener)
    }

    /**
     * Rebuilds the category list from "categories". The first category's id, which must parse as
     * an Int, then becomes mBgRef, and its wallpapers are requested at once. This matches mBgId 0
     * in RvBgCategoryAdapter, which highlights row 0. For example, categories with ids "12" and
     * "15" give mBgRef 12 and a request for code 12.
     */
    private fun jsonReqBackgroundCategories(json: JSONObject) {
        mBackgroundCategoryList.clear()
        try {
            val array = json.getJSONArray("categories")
            val size = array.length()
            for (i in 0 until size) {
                val bgMainPOJO = BgMainPOJO()
                val jObj = array.getJSONObject(i)
                if (jObj.has("name")) {
                    bgMainPOJO.name = jObj.getString("name")
                }
                if (jObj.has("id")) {
                    bgMainPOJO.refcode = jObj.getString("id")
                }

                mBackgroundCategoryList.add(bgMainPOJO)
            }
            mBgRef = mBackgroundCategoryList[0].refcode.toInt()
            loadBackgroundImages(mBgRef)
            mRvBgCategoryAdapter.notifyDataSetChanged()
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * The lambda forwards the received JSONObject to jsonReqStickers; STICKERREFCODE selects the
     * sticker catalogue.
     */
    private fun loadStickers() {
        val jsonListener = JsonListener { json -> jsonReqStickers(json) }
        JsonFetching(STICKERREFCODE, jsonListener)
    }
    /**
     * Parses the same way as jsonReqOverlays but appends to mStickerList. The list is not cleared,
     * so a second response would add its categories after the first.
     */
    private fun jsonReqStickers(json: JSONObject) {
        try {
            val imageUrl = json.getString("imageUrl").replace("legacy-host.example", "images-host.example")
            val array = json.getJSONArray("categories")
            val size = array.length()
            for (i in 0 until size) {
                val stickerPOJO = StickerPOJO()
                val jObj = array.getJSONObject(i)
                if (jObj.has("image")) {
                    stickerPOJO.image = imageUrl + jObj.getString("image")
                }
                if (jObj.has("name")) {
                    stickerPOJO.name = jObj.getString("name")
                }
                if (jObj.has("id")) {
                    stickerPOJO.refcode = jObj.getString("id")
                }
                mStickerList.add(stickerPOJO)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }

    /**
     * Highlights one bottom-bar tool. hideAll closes the open panels, every icon and label is
     * reset to black, then the chosen one turns blue: 1 background, 2 border, 3 gallery, 4
     * sticker, 5 overlay, 6 text. Any other value leaves all six black; for example, setColor(4)
     * tints only mIvSticker and mTvSticker.
     */
    private fun setColor(color:Int) {
        hideAll()
        mIvBackground.setColorFilter(mBlackColor!!)
        mIvBorder.setColorFilter(mBlackColor!!)
        mIvGallery.setColorFilter(mBlackColor!!)
        mIvSticker.setColorFilter(mBlackColor!!)
        mIvOverlay.setColorFilter(mBlackColor!!)
        mIvText.setColorFilter(mBlackColor!!)

        mTvBackground.setTextColor(mBlackColor!!)
        mTvBorder.setTextColor(mBlackColor!!)
        mTvGallery.setTextColor(mBlackColor!!)
        mTvSticker.setTextColor(mBlackColor!!)
        mTvOverlay.setTextColor(mBlackColor!!)
        mTvText.setTextColor(mBlackColor!!)

        when (color) {
            1->{
                mIvBackground.setColorFilter(mBlueColor!!)
                mTvBackground.setTextColor(mBlueColor!!)
            }
            2->{
                mIvBorder.setColorFilter(mBlueColor!!)
                mTvBorder.setTextColor(mBlueColor!!)
            }
            3->{
                mIvGallery.setColorFilter(mBlueColor!!)
                mTvGallery.setTextColor(mBlueColor!!)
            }
            4->{
                mTvSticker.setTextColor(mBlueColor!!)
                mIvSticker.setColorFilter(mBlueColor!!)
            }
            5->{
                mTvOverlay.setTextColor(mBlueColor!!)
                mIvOverlay.setColorFilter(mBlueColor!!)
            }
            6->{
                mTvText.setTextColor(mBlueColor!!)
                mIvText.setColorFilter(mBlueColor!!)
            }
        }

    }
    /**
     * Returns the screen to its idle state: every tool panel and the sticker bar closed, the hide
     * button gone and the save button back. Panels go through closeView, so only visible ones
     * animate out; the background panel, sticker bar and progress bar are just set GONE.
     */
    fun hideAll() {
        mLlRvBackground.visibility=View.GONE
        closeView(mRvSticker)
        closeView(mRvStickerColor)
        closeView(mRvSubSticker)
        mIbHide.visibility = View.GONE
        closeView(mLlTextTools)
        mIbSave.visibility = View.VISIBLE
        mLlStickerBar.visibility = View.GONE
        mProgressbar.visibility = View.GONE
    }

    /**
     * Acts only on a VISIBLE view, so repeated calls don't replay the slide-down; an INVISIBLE
     * view is left alone.
     */
    fun closeView(v: View){
        if (v.visibility==View.VISIBLE){
            v.visibility=View.GONE
            v.startAnimation(mBottomDown)
        }
    }
    /**
     * Acts only on a GONE view, so calling it on an open panel doesn't replay the slide-up; an
     * INVISIBLE view stays INVISIBLE.
     */
    fun openView(v: View){
        if (v.visibility==View.GONE){
            v.visibility=View.VISIBLE
            v.startAnimation(mBottomUp)
        }
    }

    /**
     * Adds an image sticker to mFlSticker and makes it current. A touch on it turns off the border
     * of every mFlSticker child, then turns its own on, shows the sticker bar and sets
     * mStkCollageMode false, so delete removes from mFlSticker. The loop's cast requires every
     * child of mFlSticker to be a NewStickerView.
     */
    fun addSticker(bitmap: Bitmap) {
        val stickerView = NewStickerView(this)
        stickerView.setBitmap(bitmap)
        stickerView.setListener(object :NewStickerView.StickerActionListener{
            override fun onTouch(view: NewStickerView?) {
                mLlStickerBar.visibility = View.VISIBLE
                // view!! throws if the callback passes null; otherwise the touched view becomes
                // the target of the sticker-bar tools.
                mStickerView = view!!
                // only the touched sticker keeps its border
                for (i in 0 until mFlSticker.childCount) {
                    val childView = mFlSticker.getChildAt(i) as NewStickerView
                    childView.setBorderVisibility(false)
                }
                stickerView.setBorderVisibility(true)

                mLlStickerBar.visibility = View.VISIBLE

                mStkCollageMode=false
            }

        })
        mStickerView = stickerView
        mFlSticker.addView(stickerView)
    }

    /**
     * Adds a decoded collage image to mFlCollage and makes it current. Its touch handler shows the
     * bar, turns on this view's border while other collage children keep theirs, and sets
     * mStkCollageMode true, so delete and the bar tools target this frame.
     */
    private fun addStickerCollage(bitmap: Bitmap) {
        val stickerView = NewStickerView(this)
        stickerView.setBitmap(bitmap)
        stickerView.setListener(object :NewStickerView.StickerActionListener{
            override fun onTouch(view: NewStickerView?) {
                mLlStickerBar.visibility = View.VISIBLE
                mStickerView = view!!
                stickerView.setBorderVisibility(true)
                mLlStickerBar.visibility = View.VISIBLE
                mStkCollageMode=true
            }
        })
        mStickerView = stickerView
        mFlCollage.addView(stickerView)
    }
    /**
     * Asks for text in a dialog. Pressing OK with empty text does nothing and leaves the dialog
     * open. Otherwise a white, centred TextSticker on a transparent background is added to
     * mTextStickerView, a hint about double-tap editing is shown, and the dialog closes. Cancel
     * goes to AddTextCancelListener, which receives the dialog.
     */
    private fun addText() {
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.dialog_textsticker)
        val userInputDialogEditText =
                dialog.findViewById<EditText>(R.id.dialogEditText)
        val dialogOk = dialog.findViewById<TextView>(R.id.dialog_ok)
        val dialogCancel = dialog.findViewById<TextView>(R.id.dialog_cancel)

        userInputDialogEditText.hint = "Enter Text"
        userInputDialogEditText.requestFocus()
        dialogOk.setOnClickListener {
            if (!userInputDialogEditText.text.isEmpty()) {
                val text = userInputDialogEditText.text.toString()
                val textSticker = TextSticker(this@CollageActivity)
                textSticker.setText(text)
                textSticker.setDrawable(
                    ContextCompat.getDrawable(
                        this@CollageActivity,
                        R.drawable.sticker_transparent_background
                    )!!
                )
                textSticker.setTextAlign(Layout.Alignment.ALIGN_CENTER)
                textSticker.resizeText()
                textSticker.setTextColor(ContextCompat.getColor(this@CollageActivity, R.color.white))
                mTextStickerView.addSticker(textSticker)
                Toast.makeText(this@CollageActivity, "Double tap text to edit text", Toast.LENGTH_LONG).show()
                dialog.cancel()
            }
        }
        dialogCancel.setOnClickListener(AddTextCancelListener(dialog))
        dialog.show()
    }

    /**
     * Back first closes an open background panel. Only when that panel is closed does a
     * non-cancelable dialog ask before finish(); other open panels don't stop the dialog.
     */
    override fun onBackPressed() {
        if (mLlRvBackground.visibility== View.VISIBLE){
            mLlRvBackground.visibility=View.GONE
        }else{
            val mDialog = AlertDialog.Builder(this)
            mDialog.setTitle("Exit")
            mDialog.setIcon(R.mipmap.ic_launcher)
            mDialog.setMessage("Do you really want to exit?").setCancelable(false).setPositiveButton("Yes", object : DialogInterface.OnClickListener {
                override fun onClick(dialogInterface: DialogInterface, i: Int) {
                    finish()
                }
            }).setNegativeButton("No", DialogInterface.OnClickListener { dialogInterface, _ -> dialogInterface.dismiss() })
            mDialog.create()
            mDialog.show()
        }

    }

    /**
     * Fetches the images of category mSRefCode. jsonReqSubStickers reads mStickerMode when the
     * response arrives to choose its array, so switching tabs in between changes which array is
     * read.
     */
    fun loadSubStickers() {
        val jsonListener = JsonListener { json -> jsonReqSubStickers(json) }
        JsonFetching(mSRefCode, jsonListener)
    }

    /**
     * Clears mStickerSubList, then fills it from "stickers" in sticker mode or from "overlays"
     * otherwise, prefixing each image with "imageUrl" after the host swap. On success it swaps the
     * category grid for the sub grid and shows the hide button. A JSONException leaves the list
     * cleared and the panels as they were.
     */
    private fun jsonReqSubStickers(json: JSONObject) {
        mStickerSubList.clear()
        try {
            val imageUrl = json.getString("imageUrl")
            val finalUrl = imageUrl.replace("legacy-host.example", "images-host.example")
            val array: JSONArray = if (mStickerMode) {
                json.getJSONArray("stickers")
            } else {
                json.getJSONArray("overlays")
            }
            val size = array.length()
            for (i in 0 until size) {
                val stickerSubPOJO = StickerSubPOJO()
                val jObj = array.getJSONObject(i)
                if (jObj.has("image")) {
                    stickerSubPOJO.image=finalUrl+jObj.getString("image")
                }
                mStickerSubList.add(stickerSubPOJO)
            }
            closeView(mRvSticker)
            openView(mRvSubSticker)
            mIbHide.visibility = View.VISIBLE
            mRvSubStickerAdapter.notifyDataSetChanged()
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /////// Admob interstitials
    private fun loadAdMobInterstital() {
        // Closing the save ad starts SaveTask, which finishes this activity, so this ad is not
        // reloaded on close. A failed load retries at once with a new request, and each further
        // failure retries again.
        mAdmobInterstitial.adListener = object : AdListener() {
            override fun onAdClosed() {
                mSaveTask = SaveTask().apply { execute() }
            }

            override fun onAdFailedToLoad(i: Int) {
                println("adzzz dialogad admob full ad error $i")
                mAdmobInterstitial.loadAd(AdRequest.Builder().build())
            }
        }
    }
    /**
     * Shows the sticker ad only if it has loaded; the caller goes on opening its panel either way.
     */
    fun showStkAd() {
        if (mAdmobInterstitialStk.isLoaded) {
            mAdmobInterstitialStk.show()
        }
    }
    private fun loadAdMobInterstitalStk() {
        // Reloads after each close and each failed load, so an ad is pending for the next
        // showStkAd.
        mAdmobInterstitialStk.adListener = object : AdListener() {
            override fun onAdClosed() {
                mAdmobInterstitialStk.loadAd(AdRequest.Builder().build())
            }

            override fun onAdFailedToLoad(i: Int) {
                mAdmobInterstitialStk.loadAd(AdRequest.Builder().build())
            }
        }
    }
    private fun loadAdMobInterstitalGal() {
        // After the ad closes, the next ad is requested and the gallery opens, so the picker
        // follows the ad. A failed load only retries, and mLlGallery then opens the gallery
        // directly because isLoaded is false.
        mAdmobInterstitialGal.adListener = object : AdListener() {
            override fun onAdClosed() {
                mAdmobInterstitialGal.loadAd(AdRequest.Builder().build())
                openGallery()
            }
            override fun onAdFailedToLoad(i: Int) {
                mAdmobInterstitialGal.loadAd(AdRequest.Builder().build())
            }
        }
    }

    /**
     * Dismisses a dialog that is showing, then shows it again with the new message, so at most one
     * progress dialog is up.
     */
    fun showProgressDialog(message: String) {
        if (mProgressDialog.isShowing) {
            mProgressDialog.dismiss()
        }
        mProgressDialog.setMessage(message)
        mProgressDialog.show()
    }

    /**
     * Order matters here. The screen size is read before any image is decoded. setIds must come
     * before init and initTextPart, which use the views it finds. The intent's paths are added
     * only after init has created myUtils and the placeholder sticker. intent.extras!! throws if
     * the activity was started without extras; extras without "paths" only show a toast.
     */
    override fun onCreate(savedInstanceState: Bundle?){
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_collage)

        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        mScreenWidth=displayMetrics.widthPixels
        mScreenHeight=displayMetrics.heightPixels
        setIds()
        init()
        initTextPart()
        val arrayList: ArrayList<String>?
        if (intent.extras!!.getStringArrayList("paths")!=null){
            arrayList = intent.extras!!.getStringArrayList("paths")!!
            addPathsToStickers(arrayList)
        }else{
            Toast.makeText(this, "Please Select Images Again unknonw error", Toast.LENGTH_SHORT).show()
        }


        // The three catalogues are requested at start without a network check; the tabs below
        // check the network before they open.
        loadStickers()
        loadOverlays()
        loadBackgroundCategories()


        // Opens the background panel only when online, and fetches the categories again if the
        // first load left the list empty.
        mLlBackground.setOnClickListener {
            if (myUtils.isNetworkAvailable()) {
                setColor(1)
                mLlRvBackground.visibility=View.VISIBLE
                if (mBackgroundCategoryList.isEmpty()) {
                    loadBackgroundCategories()
                }
            } else {
                showEnableInternetToast()
            }

        }
        // Opens the row of mColorArray swatches with no network check, since the colours are local
        // resources.
        mLlBorder.setOnClickListener {
            setColor(2)
            openView(mRvStickerColor)
        }
        // Shows the gallery ad when it is loaded, and its listener opens the picker on close;
        // otherwise the picker opens at once.
        mLlGallery.setOnClickListener {
            setColor(3)

            if (mAdmobInterstitialGal.isLoaded){
                mAdmobInterstitialGal.show()
            }else{
                openGallery()
            }
        }
        // The sticker and overlay tabs share mRvSticker and differ only in mStickerMode.
        // notifyDataSetChanged is needed because the adapter's count and items switch with that
        // flag.
        mLlSticker.setOnClickListener {
            if (myUtils.isNetworkAvailable()) {
                mStickerMode = true
                setColor(4)
                showStkAd()
                mIbHide.visibility = View.VISIBLE
                mIbSave.visibility = View.GONE
                openView(mRvSticker)
                mRvStickerAdapter.notifyDataSetChanged()
            } else {
                showEnableInternetToast()
            }
        }
        mLlOverlay.setOnClickListener {
            if (myUtils.isNetworkAvailable()) {
                mStickerMode = false
                setColor(5)
                showStkAd()
                mIbHide.visibility = View.VISIBLE
                mIbSave.visibility = View.GONE
                openView(mRvSticker)
                mRvStickerAdapter.notifyDataSetChanged()
            } else {
                showEnableInternetToast()
            }
        }
        mLlText.setOnClickListener {
            setColor(6)
            addText()
        }
        mIvAddText.setOnClickListener { addText() }
        // Bold, italic and underline act on mTextStickerView's current sticker only if it is a
        // TextSticker, then redraw; with no such sticker a toast asks for one.
        mIvBoldText.setOnClickListener {
            if (mTextStickerView.currentSticker is TextSticker) {
                val textSticker = mTextStickerView.currentSticker as TextSticker
                textSticker.setBold()
                mTextStickerView.invalidate()
            } else {
                Toast.makeText(this@CollageActivity, "please add text sticker", Toast.LENGTH_SHORT).show()
            }
        }
        mIvItalicText.setOnClickListener {
            if (mTextStickerView.currentSticker is TextSticker) {
                val textSticker = mTextStickerView.currentSticker as TextSticker
                textSticker.setStyle()
                mTextStickerView.invalidate()
            } else {
                Toast.makeText(this@CollageActivity, "please add text sticker", Toast.LENGTH_SHORT).show()
            }
        }
        mIvUnderlineText.setOnClickListener {
            if (mTextStickerView.currentSticker is TextSticker) {
                val textSticker = mTextStickerView.currentSticker as TextSticker
                textSticker.setUnderline()
                mTextStickerView.invalidate()
            } else {
                Toast.makeText(this@CollageActivity, "please add text sticker", Toast.LENGTH_SHORT).show()
            }
        }
        mIvCloseText.setOnClickListener { closeView(mLlTextTools) }

        // Starts at 100; each change passes the raw progress to setTextsize for the current
        // TextSticker, whether it came from the user or not.
        mSbSizeText.progress=100
        mSbSizeText.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                if (mTextStickerView.currentSticker is TextSticker) {
                    val textSticker = mTextStickerView.currentSticker as TextSticker
                    textSticker.setTextsize(progress)
                    mTextStickerView.invalidate()
                }
            }
        })
        // Integer division by 8, so progress 40 gives shadow 5 and progress 7 gives 0.
        mSbShadowText.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                if (mTextStickerView.currentSticker is TextSticker) {
                    val textSticker = mTextStickerView.currentSticker as TextSticker
                    textSticker.setShadow(progress/8)
                    mTextStickerView.invalidate()
                }
            }

        })
        // Starts at 250. Progress is divided by 1.2 and truncated, so 250 gives alpha 208 and 100
        // gives 83.
        mSbOpcaityText.progress=250
        mSbOpcaityText.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onStartTrackingTouch(seekBar: SeekBar?) {}

            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                if (mTextStickerView.currentSticker is TextSticker) {
                    val textSticker = mTextStickerView.currentSticker as TextSticker
                    textSticker.setAlpha((progress/1.2).toInt())
                    mTextStickerView.invalidate()
                }
            }
        })

        // Hands the current sticker's bitmap to EraseCropActivity through internal storage under
        // the text_cropImage name; ERASEREQCODE tells onActivityResult which name to reload.
        mLlStickerErase.setOnClickListener {
            myUtils.saveImageToInternalStorage(mStickerView.getBitmap(),getString(R.string.text_cropImage))
            startActivityForResult(Intent(this@CollageActivity,EraseCropActivity::class.java), ERASEREQCODE)

        }
        // Flips the current sticker in place and redraws it, with no trip through storage.
        mLlStickerFlip.setOnClickListener {
            mStickerView.flipBitmap();
            mStickerView.invalidate();
        }
        // Same storage round trip as erase, under the text_paintImage name with PAINTREQCODE, so
        // each result reloads its own file.
        mLlStickerPaint.setOnClickListener {
            myUtils.saveImageToInternalStorage(mStickerView.getBitmap(),getString(R.string.text_paintImage));
            startActivityForResult(Intent(this@CollageActivity,StickerPaintActivity::class.java), PAINTREQCODE);
        }
        // Removes the current sticker view from the frame chosen by mStkCollageMode and hides the
        // sticker bar. An empty frame returns early with the bar left as is.
        mLlStickerDelete.setOnClickListener {
            if (mStkCollageMode){
                if (mFlCollage.childCount<=0)
                    return@setOnClickListener
                mFlCollage.removeView(mStickerView);
            }else{
                if (mFlSticker.childCount<=0)
                    return@setOnClickListener
                mFlSticker.removeView(mStickerView);
            }
            mLlStickerBar.visibility = View.GONE;

        }

        // Collapses every open panel through hideAll, which also brings back the save button.
        mIbHide.setOnClickListener { hideAll() }
        // With a loaded ad, saving waits for the ad to close, since its listener starts SaveTask;
        // otherwise SaveTask starts now. Either way mSaveTask holds it, so onDestroy can cancel
        // it.
        mIbSave.setOnClickListener {
            if (mAdmobInterstitial.isLoaded){
                mAdmobInterstitial.show()
            }else{
                mSaveTask = SaveTask().apply { execute() }
            }

        }
    }
    /**
     * A null list is ignored; empty paths and files that can't be decoded are skipped. Each image
     * is decoded within a third of the screen, e.g. 1080x1920 gives bounds of 360x640.
     */
    private fun addPathsToStickers(arrayList: ArrayList<String>?) {
        if (arrayList != null) {
            for (i in 0 until arrayList.size){
                if (arrayList[i].isNotEmpty()){
                    // A null from resizeBitmap drops that path with no message. Each decoded image
                    // becomes a collage sticker, and the last one becomes mStickerView.
                    BitmapResizer().resizeBitmap(arrayList[i], mScreenWidth/3, mScreenHeight/3)?.let { addStickerCollage(it) }
                }
            }
        }
    }
    /**
     * Binds every view field from activity_collage and loads the two slide animations; a lateinit
     * field read before this throws. mTextStickerView is bound separately, in initTextPart.
     */
    private fun setIds() {
        mRlMain = findViewById(R.id.rl_main_edit)
        mIvMainBackground = findViewById(R.id.iv_main_background_collage)
        mRvSticker = findViewById(R.id.rv_sticker)
        mRvSubSticker = findViewById(R.id.rv_sub_sticker)
        mLlRvBackground = findViewById(R.id.ll_rv_background)
        mRvBgCategories = findViewById(R.id.rv_bg_main)
        mRvBGImages = findViewById(R.id.rv_bgimages)
        mRvStickerColor = findViewById(R.id.rv_sticker_color)
        mIbSave = findViewById(R.id.ib_save)
        mLlBackground = findViewById(R.id.ll_background)
        mIvBackground = findViewById(R.id.iv_background)
        mTvBackground = findViewById(R.id.tv_background)
        mLlBorder = findViewById(R.id.ll_border)
        mIvBorder = findViewById(R.id.iv_border)
        mTvBorder = findViewById(R.id.tv_border)
        mLlGallery = findViewById(R.id.ll_gallery)
        mIvGallery = findViewById(R.id.iv_gallery)
        mTvGallery = findViewById(R.id.tv_gallery)
        mLlSticker = findViewById(R.id.ll_sticker)
        mIvSticker = findViewById(R.id.iv_sticker)
        mTvSticker = findViewById(R.id.tv_sticker)
        mLlOverlay = findViewById(R.id.ll_overlay)
        mIvOverlay = findViewById(R.id.iv_overlay)
        mTvOverlay = findViewById(R.id.tv_overlay)
        mLlText = findViewById(R.id.ll_text)
        mIvText = findViewById(R.id.iv_text)
        mTvText = findViewById(R.id.tv_text)
        mIbHide = findViewById(R.id.ib_hide)
        mFlSticker = findViewById(R.id.fl_sticker)
        mFlCollage = findViewById(R.id.fl_collage)
        mLlTextTools = findViewById(R.id.ll_text_layout)

        mRvColorText = findViewById(R.id.rv_text_color)
        mRvFontText = findViewById(R.id.rv_text_font)

        mSbSizeText = findViewById(R.id.sb_text_size)
        mSbShadowText = findViewById(R.id.sb_text_shadow)
        mSbOpcaityText = findViewById(R.id.sb_text_opacity)

        mIvAddText = findViewById(R.id.iv_add_text)
        mIvBoldText = findViewById(R.id.iv_bold_text)
        mIvItalicText = findViewById(R.id.iv_italic_text)
        mIvUnderlineText = findViewById(R.id.iv_underline_text)
        mBottomUp = AnimationUtils.loadAnimation(this, R.anim.bottom_up)
        mBottomDown = AnimationUtils.loadAnimation(this,R.anim.bottom_down)
        mIvCloseText = findViewById(R.id.iv_close_textlayout)
        mLlStickerBar = findViewById(R.id.ll_stickerbar)
        mLlStickerErase = findViewById(R.id.ll_sticker_erase)
        mLlStickerFlip = findViewById(R.id.ll_sticker_flip)
        mLlStickerPaint = findViewById(R.id.ll_sticker_paint)
        mLlStickerDelete = findViewById(R.id.ll_sticker_delete)

        mProgressbar = findViewById(R.id.progress_bar)
    }



    /**
     * The ImagePicker.shouldHandle check comes first. In that branch only paths accepted by
     * ImageFileFilter are added, and any exception drops the whole batch silently. The paint and
     * erase results reload the bitmap saved under the same name before launch and replace the
     * current sticker's bitmap. A cancelled result leaves it unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (ImagePicker.shouldHandle(requestCode, resultCode, data)) {
            try {
                val paths = ArrayList<String>()
                val images = ImagePicker.getImages(data)
                for (img in images) {
                    val path = img.path
                    val file = File(path)
                    val imgFileFilter = ImageFileFilter(file)
                    // The filter is built on the same file it tests; only accepted paths are kept,
                    // so a batch of rejected files adds nothing.
                    if (imgFileFilter.accept(file)) {
                        paths.add(path)
                    }
                }
                if (paths.size > 0) {
                    addPathsToStickers(paths)
                }
            } catch (e: Exception) {
            }
        } else if (requestCode == PAINTREQCODE && resultCode == Activity.RESULT_OK) {
            val bmStk = myUtils.loadBitmapFromInternalStorage(getString(R.string.text_paintImage))
            mStickerView.setBitmap(bmStk)
        } else if (requestCode == ERASEREQCODE && resultCode == Activity.RESULT_OK) {
            val bmStk = myUtils.loadBitmapFromInternalStorage(getString(R.string.text_cropImage))
            mStickerView.setBitmap(bmStk)
        }


    }

    /**
     * Detaches the text adapters, closes the progress dialog so it does not outlive the window,
     * and cancels a running SaveTask with interrupt. A cancelled AsyncTask skips onPostExecute, so
     * FinalActivity is not started after destruction.
     */
    override fun onDestroy() {
        mRvColorText.adapter=null
        mRvFontText.adapter=null
        dismissProgressDialog()

        // Copied to a local val so the null check holds through the cancel call.
        val saveTask = mSaveTask
        if(saveTask != null && !saveTask.isCancelled()){
            saveTask.cancel(true)
        }
        super.onDestroy()
    }

    // TEXT UP

    private fun initTextPart() {
        // Sets up mTextStickerView: four icons, each given its event, the view unlocked and
        // constrained, and a listener tying its callbacks to this screen. It runs after init in
        // onCreate.
        mTextStickerView = findViewById(R.id.tsv_edit)
        mFontProvider = FontProvider(resources)
        val deleteIcon = BitmapStickerIcon(ContextCompat.getDrawable(this, R.drawable.icon_delete), 1)
        deleteIcon.iconEvent = DeleteIconEvent()
        val scaleIcon = BitmapStickerIcon(ContextCompat.getDrawable(this, R.drawable.icon_resize), 3)
        scaleIcon.iconEvent = ZoomIconEvent()
        val flipHorizontallyIcon = BitmapStickerIcon(ContextCompat.getDrawable(this, R.drawable.icon_flip), 0)
        flipHorizontallyIcon.iconEvent = FlipHorizontallyEvent()
        val flipVerticallyIcon = BitmapStickerIcon(ContextCompat.getDrawable(this, R.drawable.icon_flip_vertical), 2)
        flipVerticallyIcon.iconEvent = FlipVerticallyEvent()
        val icons = Arrays.asList(deleteIcon, scaleIcon, flipHorizontallyIcon, flipVerticallyIcon)
        mTextStickerView.icons = icons
        mTextStickerView.isLocked = false
        mTextStickerView.setConstrained(true)
        // mTextSticker gets sample text, black colour and centred alignment here; addText builds
        // each added sticker separately.
        mTextSticker = TextSticker(this)
        mTextSticker.setDrawable(ContextCompat.getDrawable(this, R.drawable.sticker_transparent_background)!!)
        mTextSticker.setText("Hello, world!")
        mTextSticker.setTextColor(Color.BLACK)
        mTextSticker.setTextAlign(Layout.Alignment.ALIGN_CENTER)
        mTextSticker.resizeText()
        mTextStickerView.setOnStickerOperationListener(object : TextStickerView.OnStickerOperationListener {
            override fun onStickerAdded(sticker: Sticker) {
            }

            override fun onStickerFlip(sticker: Sticker, direction: Int) {}

            // A click on a text sticker resets its drawable to the transparent background.
            override fun onStickerClicked(sticker: Sticker) {
                if (sticker is TextSticker) {
                    sticker.setDrawable(ContextCompat.getDrawable(this@CollageActivity, R.drawable.sticker_transparent_background))
                }
            }

            // Deleting a text sticker slides the text tool row back open.
            override fun onStickerDeleted(sticker: Sticker) {
                openView(mLlTextTools)
            }

            override fun onStickerDragFinished(sticker: Sticker) {}

            override fun onStickerZoomFinished(sticker: Sticker) {}

            // A double tap opens TextEditorDialogFragment. The entered text replaces the sticker's
            // text, with a space put before every newline ("a\nb" becomes "a \nb"), and the chosen
            // colour is set before replace and redraw. The cast assumes double taps come from
            // TextSticker instances.
            override fun onStickerDoubleTapped(sticker: Sticker) {
                val bottomSheetDialogFragment = TextEditorDialogFragment.show(this@CollageActivity)
                bottomSheetDialogFragment.setOnTextEditorListener{ inputText, colorCode ->
                    val text = inputText.replace(("\n").toRegex(), " \n")
                    (sticker as TextSticker).setText(text)
                    sticker.setTextColor(colorCode)
                    mTextStickerView.replace(sticker)
                    mTextStickerView.invalidate()

                }
            }
        })
    }

    // SUB TEXT

    inner class RvFontAdapter : RecyclerView.Adapter<RvFontAdapter.ViewHolder>(){
        var activity: CollageActivity? = this@CollageActivity
        /**
         * Highlighted font row, or -1 for none; the row at pos is drawn blue and the others white.
         */
        var pos=-1
        override fun getItemCount(): Int {
            return mFontProvider.getFontNames().size
        }

        /**
         * Every row shows the same text_font string, each in its own typeface, so the row works as
         * a font preview. It indexes by adapterPosition; any exception is printed and the row
         * stays as it was.
         */
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            try {
                val fontName = mFontProvider.getFontNames()[holder.adapterPosition]
                holder.itemTv.typeface = mFontProvider.getTypeface(fontName)
                holder.itemTv.text = getString(R.string.text_font)
                holder.itemTv.setOnClickListener(RvFontClickListener(this, holder))
                if (holder.adapterPosition >= 0) {
                    holder.itemTv.setTextColor(if (pos == holder.adapterPosition) mBlueColor!! else mWhiteColor!!)
                }
            }catch (e:Exception){
                e.printStackTrace()
            }


        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val itemView = layoutInflater.inflate(R.layout.item_rv_font, parent, false)
            return ViewHolder(itemView)
        }

        inner class ViewHolder(itemView:View): RecyclerView.ViewHolder(itemView) {
            val itemTv: TextView =itemView.findViewById(R.id.item_tv_font)

        }
    }
    inner class RvTextColorAdapter : RecyclerView.Adapter<RvTextColorAdapter.ViewHolder>(){
        var activity: CollageActivity? = this@CollageActivity
        /**
         * Highlighted swatch, or -1 for none; that swatch gets selected_border and the others get
         * border.
         */
        var pos = -1
        override fun getItemCount(): Int {
            return mColorArray.size
        }

        /**
         * The colour resource is set as the swatch's image, whereas RvStickerColorAdapter sets it
         * as a background.
         */
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            try {
                holder.itemIv.setImageResource(mColorArray[holder.adapterPosition])
                holder.itemIv.setOnClickListener(RvTextColorClickListener(this, holder))
                if (holder.adapterPosition >= 0) {
                    if (pos != holder.adapterPosition) {
                        holder.itemIv.setBackgroundResource(R.drawable.border)
                    } else {
                        holder.itemIv.setBackgroundResource(R.drawable.selected_border)
                    }
                }
            }catch (e:Exception){
                e.printStackTrace()
            }



        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val itemView = layoutInflater.inflate(R.layout.item_rv_color, parent, false)
            return ViewHolder(itemView)
        }

        inner class ViewHolder(itemView:View):RecyclerView.ViewHolder(itemView){
            val itemIv: ImageView=itemView.findViewById(R.id.item_iv_color)
        }
    }

    ////////// STICKER

    // Background

    inner class RvBgCategoryAdapter:RecyclerView.Adapter<RvBgCategoryAdapter.ViewHolder>(){
        var activity: CollageActivity? = this@CollageActivity
        /**
         * Index of the highlighted category; 0 matches the first category, whose wallpapers
         * jsonReqBackgroundCategories loads.
         */
        var mBgId=0
        override fun getItemCount(): Int {
            return mBackgroundCategoryList.size
        }

        /**
         * The name is read by adapterPosition but the highlight is compared with the bind
         * position; the two agree on a fresh bind.
         */
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            try {
                if (holder.adapterPosition>=0){
                    holder.bgitemtext.text=mBackgroundCategoryList[holder.adapterPosition].name
                    holder.bgitemtext.setOnClickListener(RvBgCategoryClickListener(this, holder))
                    holder.bgitemtext.setTextColor(if (mBgId==position)mBlueColor!! else mWhiteColor!!)

                }

            }catch (e:Exception){
                e.printStackTrace()
            }

        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val itemView=layoutInflater.inflate(R.layout.item_bg_category,parent,false)
            return ViewHolder(itemView)
        }

        inner class ViewHolder(itemView:View):RecyclerView.ViewHolder(itemView){
            var bgitemtext : TextView = itemView.findViewById(R.id.bg_main_text)
        }

    }
    /**
     * Background grid. A tap sets the chosen image as mIvMainBackground and closes the panel.
     */
    inner class RvBgImageAdapter:RecyclerView.Adapter<RvBgImageAdapter.ViewHolder>(){
        var activity: CollageActivity? = this@CollageActivity

        override fun getItemCount(): Int {
            return mBackgroundImageList.size
        }

        /**
         * Loads each wallpaper with Picasso, showing the placeholder and passing
         * RvBgImageLoadCallback as the load callback; rows without a valid adapterPosition are
         * skipped.
         */
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            try {
                if (holder.adapterPosition>=0){
                    Picasso.get()
                        .load(mBackgroundImageList[holder.adapterPosition].image)
                        .placeholder(R.drawable.image_loading_portrait)
                        .into(holder.mBgItemImg, RvBgImageLoadCallback(this, holder))

                    holder.mBgItemImg.setOnClickListener(RvBgImageClickListener(this, holder))
                }

            }catch (e:Exception){
            e.printStackTrace()
            }

        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val itemView = layoutInflater.inflate(R.layout.item_bg_image,parent,false)
            return ViewHolder(itemView)
        }

        inner class ViewHolder(itemView:View) :RecyclerView.ViewHolder(itemView){
            var mBgItemImg: ImageView = itemView.findViewById<ImageView>(R.id.iv_bg_item)

            /**
             * A square cell: its side is a 2.7th of the screen width minus both margins, e.g.
             * 1080 px gives 400 - 10 = 390.
             */
            init {
                val widthInPercent = mScreenWidth / 2.7
                val heightInPercent = widthInPercent
                val margin = 5
                mBgItemImg.layoutParams= RelativeLayout.LayoutParams(
                    (widthInPercent - 2 * margin).toInt(),
                    (heightInPercent - 2 * margin).toInt()
                )
                (mBgItemImg.layoutParams as RelativeLayout.LayoutParams).setMargins(
                    margin,
                    margin,
                    margin,
                    margin
                )
                (mBgItemImg.layoutParams as RelativeLayout.LayoutParams).addRule(RelativeLayout.CENTER_IN_PARENT)
            }
        }


    }

    inner class RvStickerAdapter: RecyclerView.Adapter<RvStickerAdapter.ViewHolder>(){
        var activity: CollageActivity? = this@CollageActivity
        /**
         * The count follows mStickerMode, so callers must call notifyDataSetChanged after changing
         * the flag, as the sticker and overlay tabs do.
         */
        override fun getItemCount(): Int {
            return if (mStickerMode) mStickerList.size else mOverlayList.size
        }

        /**
         * Binds from mStickerList or mOverlayList by the same flag. RvStickerClickListener
         * receives this adapter and the holder.
         */
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            try {
                if (holder.adapterPosition>=0){
                    if (mStickerMode){
                        Picasso.get()
                            .load(mStickerList[holder.adapterPosition].image)
                            .placeholder(R.drawable.image_loading_portrait)
                            .into(holder.itemIv)
                        holder.itemTv.text=mStickerList[holder.adapterPosition].name
                    }else{
                        Picasso.get()
                            .load(mOverlayList[holder.adapterPosition].image)
                            .placeholder(R.drawable.image_loading_portrait)
                            .into(holder.itemIv)
                        holder.itemTv.text=mOverlayList[holder.adapterPosition].name
                    }

                    holder.itemIv.setOnClickListener(RvStickerClickListener(this, holder))
                }
            }catch (e: Exception){
                e.printStackTrace()
            }

        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val itemView = layoutInflater.inflate(R.layout.item_sticker, parent, false)
            return ViewHolder(itemView)
        }

        inner class ViewHolder(itemView:View): RecyclerView.ViewHolder(itemView){
            var itemIv: ImageView = itemView.findViewById(R.id.iv_sticker_item)
            var itemTv: TextView = itemView.findViewById(R.id.tv_sticker_item)
        }
    }

    inner class RvSubStickerAdapter: RecyclerView.Adapter<RvSubStickerAdapter.ViewHolder>(){
        var activity: CollageActivity? = this@CollageActivity
        override fun getItemCount(): Int {
            return mStickerSubList.size
        }

        /**
         * When offline, the cell gets no new image or click listener and a toast shows, once for
         * each cell bound.
         */
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            try {
                if (holder.adapterPosition>=0){
                    if (myUtils.isNetworkAvailable()){
                        Picasso.get()
                            .load(mStickerSubList[holder.adapterPosition].image)
                            .placeholder(R.drawable.image_loading_portrait)
                            .into(holder.itemimg)
                        holder.itemimg.setOnClickListener(RvSubStickerClickListener(this, holder))

                    }else{
                        showEnableInternetToast()
                    }




                }

            }catch (e:Exception){
                e.printStackTrace()
            }

        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val itemView = layoutInflater.inflate(R.layout.item_substicker, parent, false)
            return ViewHolder(itemView)
        }

        inner class ViewHolder(itemView:View):RecyclerView.ViewHolder(itemView){
            var itemimg: ImageView = itemView.findViewById(R.id.item_simg)
        }
    }

    inner class RvStickerColorAdapter: RecyclerView.Adapter<RvStickerColorAdapter.ViewHolder>(){
        var activity: CollageActivity? = this@CollageActivity
        override fun getItemCount(): Int {
            return mColorArray.size
        }

        /**
         * The colour resource becomes the CircleImageView's background; this adapter keeps no
         * selection state.
         */
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            try {
                holder.itemIv.setBackgroundResource(mColorArray[holder.adapterPosition])
                holder.itemIv.setOnClickListener(RvStickerColorClickListener(this, holder))
            }catch (e:Exception){
                e.printStackTrace()
            }

        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val itemView = layoutInflater.inflate(R.layout.item_color, parent, false)
            return ViewHolder(itemView)
        }

        inner class ViewHolder(itemView:View):RecyclerView.ViewHolder(itemView){
            val itemIv: CircleImageView =itemView.findViewById(R.id.item_cimg)
        }

    }

}
