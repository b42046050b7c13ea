/*
 * Hosts a photo-editing screen: a bitmap passed in by path is shown zoomed inside a square frame,
 * and the user layers frames, downloaded bitmap stickers or overlays, and styled text over it.
 * Bottom-bar taps go through setColor, which calls hideAll before it highlights one tool and opens
 * that tool's panel. Stickers and overlays share one category grid whose content mStickerMode
 * switches; a category tap fetches its images into a second grid, and tapping an image loads the
 * bitmap and adds a NewStickerView to mFlSticker. The last touched or added sticker is kept in
 * mStickerView and is the target of the erase, paint, flip and delete bar; erase and paint send
 * its bitmap through internal storage to other activities and read it back in onActivityResult.
 * Gallery and camera picks go to EffectActivity, and its result replaces the main bitmap. Next
 * captures mRlMain in SaveTask, stores it and opens BorderEffectActivity, waiting for an
 * interstitial to close when one is loaded.
 */
package com.telrania.creative3d

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.support.design.widget.FloatingActionButton
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v4.content.FileProvider
import android.support.v4.content.res.ResourcesCompat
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
import com.telrania.creative3d.pojos.StickerPOJO
import com.telrania.creative3d.pojos.StickerSubPOJO
import com.telrania.creative3d.textSticker.BitmapStickerIcon
import com.telrania.creative3d.textSticker.DeleteIconEvent
import com.telrania.creative3d.textSticker.FlipHorizontallyEvent
import com.telrania.creative3d.textSticker.FlipVerticallyEvent
import com.telrania.creative3d.textSticker.FontProvider
import com.telrania.creative3d.textSticker.TextSticker
import com.telrania.creative3d.textSticker.TextStickerView
import com.telrania.creative3d.textSticker.ZoomIconEvent
import com.telrania.creative3d.utils.BitmapResizer
import com.telrania.creative3d.utils.CustomProgressDialog
import com.telrania.creative3d.utils.ImageFileFilter
import com.telrania.creative3d.utils.MyUtils
import com.telrania.creative3d.view.NewStickerView
import com.telrania.creative3d.view.TouchImageView
import com.esafirm.imagepicker.features.ImagePicker
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class EditActivity : AppCompatActivity() {

    /**
     * Frame backgrounds for mRlFrame, 30 entries. The frame grid shows them in this order and a
     * cell's adapter position indexes straight into the array, so index 0 (image_frame_25) is also
     * the default that onCreate sets; reordering changes both the grid and that default.
     */
    val mFrameArray = intArrayOf(R.drawable.image_frame_25, R.drawable.image_frame_26, R.drawable.image_frame_27, R.drawable.image_frame_28, R.drawable.image_frame_29,
            R.drawable.image_frame_30, R.drawable.image_frame_17, R.drawable.image_frame_18, R.drawable.image_frame_19, R.drawable.image_frame_20,
            R.drawable.image_frame_21, R.drawable.image_frame_22, R.drawable.image_frame_23, R.drawable.image_frame_24, R.drawable.image_frame_01,
            R.drawable.image_frame_02, R.drawable.image_frame_03, R.drawable.image_frame_04, R.drawable.image_frame_05, R.drawable.image_frame_06,
            R.drawable.image_frame_07, R.drawable.image_frame_08, R.drawable.image_frame_09, R.drawable.image_frame_10, R.drawable.image_frame_11,
            R.drawable.image_frame_12, R.drawable.image_frame_13, R.drawable.image_frame_14, R.drawable.image_frame_15, R.drawable.image_frame_16)

    /**
     * Built once in onCreate with dialog_image_selection. pickImage wires its two buttons and
     * shows it, and onDestroy dismisses it if it is still showing.
     */
    private lateinit var mImagePickerDialog: Dialog
    private lateinit var mRlMain: RelativeLayout
    private lateinit var mRvFrame: RecyclerView
    private lateinit var mRvSticker: RecyclerView
    private lateinit var mRvSubSticker: RecyclerView
    private lateinit var mRvStickerAdapter: RvStickerAdapter
    private lateinit var mRvSubStickerAdapter: RvSubStickerAdapter
    private lateinit var mRvFrameAdapter: RvFrameAdapter
    private lateinit var mLlSticker: LinearLayout
    private lateinit var mLlOverlay: LinearLayout
    private lateinit var mLlFrame: LinearLayout
    private lateinit var mLlGallery: LinearLayout
    private lateinit var mLlText: LinearLayout
    private lateinit var mLlNext: LinearLayout
    private lateinit var mIvSticker: ImageView
    private lateinit var mTvSticker: TextView
    private lateinit var mIvOverlay: ImageView
    private lateinit var mTvOverlay: TextView
    private lateinit var mIvFrame: ImageView
    private lateinit var mTvFrame: TextView
    private lateinit var mIvGallery: ImageView
    private lateinit var mTvGallery: TextView
    private lateinit var mIvText: ImageView
    private lateinit var mTvText: TextView
    private lateinit var mIvNext: ImageView
    private lateinit var mTvNext: TextView
    private lateinit var mIbHide: ImageButton
    /**
     * Container for every bitmap sticker view. addSticker, SaveTask and the delete action all rely
     * on it holding only NewStickerView children.
     */
    private lateinit var mFlSticker: FrameLayout
    /**
     * Holds the chosen frame as its background; onCreate sets the default and FrameClickListener
     * replaces it.
     */
    private lateinit var mRlFrame: RelativeLayout

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult.
     */
    companion object {
        private const val ERASEREQCODE = 2
        private const val PAINTREQCODE = 1
        private const val EFFECTREQCODE = 3
        private const val STICKERREFCODE = 201
        private const val OVERLAYREFCODE = 270
        private const val CAMERAREQCODE = 4
    }


    /**
     * True while the shared category grid shows sticker categories, false for overlays.
     * RvStickerAdapter, StickerClickListener and jsonReqSubStickers all branch on it, so it must
     * be set before the adapter is refreshed.
     */
    var mStickerMode = true



    private lateinit var myUtils: MyUtils
    /**
     * Screen size in pixels, read once in onCreate. The width sizes the square editing area and
     * the frame cells, and both values bound the resize of the main bitmap.
     */
    private var mScreenHeight: Int = 0
    private var mScreenWidth: Int = 0
    /**
     * The sticker the sticker bar acts on. onCreate seeds it with a detached NewStickerView so the
     * lateinit can be read before any sticker exists; addSticker and touches replace it.
     */
    private lateinit var mStickerView: NewStickerView
    private lateinit var mLlStickerPaint: LinearLayout
    private lateinit var mLlStickerFlip: LinearLayout
    private lateinit var mLlStickerErase: LinearLayout
    private lateinit var mLlStickerBar: LinearLayout
    private lateinit var mLlStickerDelete: LinearLayout

    /**
     * Wraps a downloaded bitmap in a new NewStickerView, adds it on top of mFlSticker and makes it
     * current. Borders and the sticker bar stay as they were until the view is touched. A null
     * bitmap is passed straight to setBitmap.
     */
    fun addSticker(mBitmap: Bitmap?) {
        val stickerView = NewStickerView(this)
        stickerView.setBitmap(mBitmap)
        // Each view gets its own listener, so view and stickerView name the same sticker. A touch
        // clears every border in mFlSticker, draws only this sticker's border and shows the bar.
        stickerView.setListener(object : NewStickerView.StickerActionListener {
            override fun onTouch(view: NewStickerView?) {
                mLlStickerBar.visibility = View.VISIBLE
                // The touched view becomes mStickerView, so the sticker bar's erase, flip, paint
                // and delete act on the last touched or last added sticker.
                mStickerView = view!!
                // Every child of mFlSticker is cast to NewStickerView here and in SaveTask, so
                // only NewStickerView instances may be added to it.
                for (i in 0 until mFlSticker.childCount) {
                    (mFlSticker.getChildAt(i) as NewStickerView).setBorderVisibility(false)
                }
                stickerView.setBorderVisibility(true)
                mLlStickerBar.visibility = View.VISIBLE
            }
        })
        // The newest sticker becomes current without a touch, so the bar actions target it until
        // another sticker is touched.
        mStickerView = stickerView
        mFlSticker.addView(stickerView)

    }

    /**
     * SaveTask shows it while the captured image is written and dismisses it when done; onDestroy
     * also dismisses it if it is showing.
     */
    private lateinit var mProgressDialog: CustomProgressDialog
    // The started SaveTask, which onDestroy cancels.
    private var mSaveTask: SaveTask? = null



    /**
     * Resolved from resources in setIds. White and blue mark unselected and selected fonts; blue
     * and black mark the active and idle bottom-bar tools.
     */
    private var mWhiteColor: Int = 0
    private var mBlueColor: Int = 0
    private var mBlackColor: Int = 0


    /**
     * Forty color resources, each used twice. RvTextColorAdapter draws it as a swatch image, and
     * TextColorClickListener resolves the same entry to a color int for the current text sticker,
     * so a swatch and the color it applies always match.
     */
    val mTextColorArray = intArrayOf(R.color.color_01_Black, R.color.color_02_White, R.color.color_03_Yellow, R.color.color_04_Bisque, R.color.color_05_Pink,
            R.color.color_06_Coral, R.color.color_07_HotPink, R.color.color_08_Tomato, R.color.color_09_OrangeRed, R.color.color_10_Red,
            R.color.color_11_Salmon, R.color.color_12_SandyBrown, R.color.color_13_Khaki, R.color.color_14_LightCoral, R.color.color_15_BurlyWood,
            R.color.color_16_PaleVioletRed, R.color.color_17_Goldenrod, R.color.color_18_Orchid, R.color.color_19_LightGrey, R.color.color_20_Chocolate,
            R.color.color_21_MediumVioletRed, R.color.color_22_DarkKhaki, R.color.color_23_DarkGoldenrod, R.color.color_24_FireBrick, R.color.color_25_GreenYellow,
            R.color.color_26_DarkMagenta, R.color.color_27_LightSkyBlue, R.color.color_28_Olive, R.color.color_29_Aquamarine, R.color.color_30_MediumAquamarine,
            R.color.color_31_CornflowerBlue, R.color.color_32_RoyalBlue, R.color.color_33_Turquoise, R.color.color_34_LimeGreen, R.color.color_35_LightSeaGreen,
            R.color.color_36_DodgerBlue, R.color.color_37_DeepSkyBlue, R.color.color_38_DarkCyan, R.color.color_39_Blue, R.color.color_40_white)


    /**
     * Categories parsed from the STICKERREFCODE and OVERLAYREFCODE responses; RvStickerAdapter
     * reads one list or the other by mStickerMode. mStickerSubList holds the images of one
     * category and is cleared on every category response.
     */
    private lateinit var mStickerList: ArrayList<StickerPOJO>
    lateinit var mOverlayList: ArrayList<StickerPOJO>
    lateinit var mStickerSubList: ArrayList<StickerSubPOJO>
    /**
     * Category id chosen in StickerClickListener; loadSubStickers passes it to JsonFetching as the
     * request code.
     */
    @JvmField
    var mSRefCode: Int = 0
    private lateinit var mProgressBar: ProgressBar


    // Text Part
    private lateinit var mRvColorText: RecyclerView
    private lateinit var mRvFontText: RecyclerView
    private lateinit var mSbSizeText: SeekBar
    lateinit var mSbShadowText: SeekBar
    private lateinit var mSbOpcaityText: SeekBar
    private lateinit var mIvAddText: ImageView
    private lateinit var mIvBoldText: ImageView
    private lateinit var mIvItalicText: ImageView
    private lateinit var mIvUnderlineText: ImageView

    /**
     * Panel slide animations: openView plays mBottomUp when it shows a view and closeView plays
     * mBottomDown when it hides one.
     */
    private lateinit var mBottomUp: Animation
    private lateinit var mBottomDown: Animation
    /**
     * Holds all text stickers; its current sticker is the target of every text tool, and each tool
     * checks that it is a TextSticker first.
     */
    lateinit var mTextStickerView: TextStickerView
    lateinit var mFontProvider: FontProvider
    lateinit var mTextSticker: TextSticker

    private lateinit var mIvCloseText: ImageView


    // admob code
    private lateinit var mAdmobInterstitial: InterstitialAd
    /**
     * The main interstitial is shown at Next and starts SaveTask when it closes. The Stk
     * interstitial is shown when the sticker or overlay grid opens. The Gal interstitial is shown
     * before the image-source dialog, which then opens from its close callback.
     */
    private lateinit var mAdmobInterstitialStk: InterstitialAd
    private lateinit var mAdmobInterstitialGal: InterstitialAd

    /**
     * Main bitmap: first the resized input image, later the image EffectActivity returns.
     */
    private lateinit var mBitmap: Bitmap
    private lateinit var mIvMain: TouchImageView

    lateinit var mLlTextTools: LinearLayout


    /**
     * Binds every view and piece of state used later. It must run before initTextPart and before
     * any listener in onCreate, because all of them read these lateinit fields. The three lists
     * start empty and the JSON callbacks fill them.
     */
    private fun setIds() {


        mBottomUp = AnimationUtils.loadAnimation(this, R.anim.bottom_up)
        mBottomDown = AnimationUtils.loadAnimation(this, R.anim.bottom_down)


        mRlMain = findViewById(R.id.rl_main_edit)
        mRvFrame = findViewById<RecyclerView>(R.id.rv_frame)
        mRvSticker = findViewById(R.id.rv_sticker)
        mRvSubSticker = findViewById(R.id.rv_sub_sticker)

        mLlSticker = findViewById(R.id.ll_sticker)
        mIvSticker = findViewById(R.id.iv_sticker)
        mTvSticker = findViewById(R.id.tv_sticker)

        mLlOverlay = findViewById(R.id.ll_overlay)
        mIvOverlay = findViewById(R.id.iv_overlay)
        mTvOverlay = findViewById(R.id.tv_overlay)

        mLlFrame = findViewById<LinearLayout>(R.id.ll_frame)
        mIvFrame = findViewById(R.id.iv_frame)
        mTvFrame = findViewById(R.id.tv_frame)

        mLlGallery = findViewById(R.id.ll_gallery)
        mIvGallery = findViewById(R.id.iv_gallery)
        mTvGallery = findViewById(R.id.tv_gallery)

        mLlText = findViewById(R.id.ll_text)
        mIvText = findViewById(R.id.iv_text)
        mTvText = findViewById(R.id.tv_text)

        mLlNext = findViewById(R.id.ll_next)
        mIvNext = findViewById(R.id.iv_next)
        mTvNext = findViewById(R.id.tv_next)

        mIbHide = findViewById(R.id.ib_hide)
        mFlSticker = findViewById(R.id.fl_sticker)
        mRlFrame = findViewById(R.id.rl_frame)
        mIvMain = findViewById(R.id.iv_main_frame)

        // text part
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

        mIvCloseText = findViewById(R.id.iv_close_textlayout)

        mLlStickerBar = findViewById(R.id.ll_stickerbar)
        mLlStickerErase = findViewById(R.id.ll_sticker_erase)
        mLlStickerFlip = findViewById(R.id.ll_sticker_flip)
        mLlStickerPaint = findViewById(R.id.ll_sticker_paint)
        mLlStickerDelete = findViewById(R.id.ll_sticker_delete)
        mProgressBar = findViewById(R.id.progress_bar)


        mWhiteColor = ContextCompat.getColor(this, R.color.white)
        mBlueColor = ContextCompat.getColor(this, R.color.blue)
        mBlackColor = ContextCompat.getColor(this, R.color.color_black)

        mStickerList = ArrayList<StickerPOJO>()
        mOverlayList = ArrayList<StickerPOJO>()
        mStickerSubList = ArrayList<StickerSubPOJO>()
    }


    /**
     * Sets up mTextStickerView with four handles: delete, zoom, horizontal flip and vertical flip,
     * each a BitmapStickerIcon paired with its event. It also registers StickerOperationListener
     * and prepares mTextSticker with default text, centered and black.
     */
    private fun initTextPart() {
        mTextStickerView = findViewById(R.id.tsv_edit)
        mFontProvider = FontProvider(resources)

        val drawable = ContextCompat.getDrawable(this, R.drawable.icon_delete)
        val deleteIcon = BitmapStickerIcon(drawable, 1)
        deleteIcon.iconEvent = DeleteIconEvent()

        val drawable2 = ContextCompat.getDrawable(this, R.drawable.icon_resize)
        val zoomIcon = BitmapStickerIcon(drawable2, 3)
        zoomIcon.iconEvent = ZoomIconEvent()

        val drawable3 = ContextCompat.getDrawable(this, R.drawable.icon_flip)
        val flipIcon = BitmapStickerIcon(drawable3, 0)
        flipIcon.iconEvent = FlipHorizontallyEvent()

        val drawable4 = ContextCompat.getDrawable(this, R.drawable.icon_flip_vertical)
        val flipVIcon = BitmapStickerIcon(drawable4, 2)
        flipVIcon.iconEvent = FlipVerticallyEvent()


        // The view starts unlocked; SaveTask calls setLocked(true) just before it takes the
        // capture.
        mTextStickerView.icons = listOf(deleteIcon, zoomIcon, flipIcon, flipVIcon)
        mTextStickerView.isLocked = false
        mTextStickerView.isConstrained = true

        mTextSticker = TextSticker(this)
        mTextSticker.drawable = ContextCompat.getDrawable(this, R.drawable.sticker_transparent_background)!!
        mTextSticker.text = "Hello, world!"
        mTextSticker.setTextColor(Color.BLACK)
        mTextSticker.setTextAlign(Layout.Alignment.ALIGN_CENTER)
        mTextSticker.resizeText()

        mTextStickerView.setOnStickerOperationListener(StickerOperationListener(this))
    }


    /**
     * Marks one bottom-bar tool as active. It closes all panels through hideAll, paints every icon
     * and label black, then paints the chosen pair blue: 1 frame, 2 gallery, 3 sticker, 4 overlay,
     * 5 text, 6 next. Any other value leaves all six black.
     */
    private fun setColor(i: Int) {
        hideAll()
        mIvFrame.setColorFilter(mBlackColor)
        mIvGallery.setColorFilter(mBlackColor)
        mIvSticker.setColorFilter(mBlackColor)
        mIvOverlay.setColorFilter(mBlackColor)
        mIvText.setColorFilter(mBlackColor)
        mIvNext.setColorFilter(mBlackColor)
        mTvFrame.setTextColor(mBlackColor)
        mTvGallery.setTextColor(mBlackColor)
        mTvSticker.setTextColor(mBlackColor)
        mTvOverlay.setTextColor(mBlackColor)
        mTvText.setTextColor(mBlackColor)
        mTvNext.setTextColor(mBlackColor)

        when (i) {
            1 -> {
                mTvFrame.setTextColor(mBlueColor)
                mIvFrame.setColorFilter(mBlueColor)
            }
            2 -> {
                mTvGallery.setTextColor(mBlueColor)
                mIvGallery.setColorFilter(mBlueColor)
            }
            3 -> {
                mTvSticker.setTextColor(mBlueColor)
                mIvSticker.setColorFilter(mBlueColor)
            }
            4 -> {
                mTvOverlay.setTextColor(mBlueColor)
                mIvOverlay.setColorFilter(mBlueColor)
            }
            5 -> {
                mTvText.setTextColor(mBlueColor)
                mIvText.setColorFilter(mBlueColor)
            }
            6 -> {
                mTvNext.setTextColor(mBlueColor)
                mIvNext.setColorFilter(mBlueColor)
            }
        }
    }

    /**
     * Shows a GONE view with the slide-up animation. A view that is already VISIBLE or INVISIBLE
     * is left alone, so repeated taps don't replay the animation.
     */
    fun openView(view: View) {
        if (view.visibility == View.GONE) {
            view.visibility = View.VISIBLE
            view.startAnimation(mBottomUp)
        }
    }


    /**
     * Mirror of openView: only a VISIBLE view is hidden and animated, so hideAll can call it on
     * panels that are already closed.
     */
    fun closeView(view: View) {
        if (view.visibility == View.VISIBLE) {
            view.visibility = View.GONE
            view.startAnimation(mBottomDown)
        }
    }

    /**
     * Leaves no panel open: the frame, category and sub-category grids, the text tools, the
     * sticker bar and the hide button are all hidden. setColor and SaveTask both call it.
     */
    fun hideAll() {
        closeView(mRvFrame)
        closeView(mRvSticker)
        closeView(mRvSubSticker)
        mIbHide.visibility = View.GONE
        closeView(mLlTextTools)
        mLlStickerBar.visibility = View.GONE
    }

    fun showToast(s: String) {
        Toast.makeText(this, s, Toast.LENGTH_SHORT).show()
    }


    /**
     * Starts a JsonFetching for the sticker catalog with jsonReqStickers as the callback. onCreate
     * calls it once, and mStickerList fills only when the response arrives.
     */
    private fun loadStickers() {
        JsonFetching(STICKERREFCODE, JsonListener(::jsonReqStickers))
    }


    /**
     * Parses a catalog response into mStickerList, one StickerPOJO per entry of categories. Each
     * image is the imageUrl base joined directly to the entry's path, with no separator added. A
     * missing image, name or id key leaves that field unset. A JSONException ends the loop and
     * keeps the entries already added. Nothing here clears the list, so each response appends to
     * it.
     */
    private fun jsonReqStickers(mJsonObject: JSONObject) {

        try {
            // The base URL has one host substring replaced by another before it is used.
            val mImageBaseUrl = mJsonObject.getString("imageUrl").replace("images-old.example", "images-new.example")
            // categories is required; without it getJSONArray throws and nothing is added.
            val mCategoriesArray = mJsonObject.getJSONArray("categories")

            for (i in 0 until mCategoriesArray.length()) {

                val mStickerPojo = StickerPOJO()
                val jsonObj = mCategoriesArray.getJSONObject(i)
                if (jsonObj.has("image")) {
                    mStickerPojo.setImage(mImageBaseUrl + jsonObj.getString("image"))
                }
                if (jsonObj.has("name")) {
                    mStickerPojo.setName(jsonObj.getString("name"))
                }
                if (jsonObj.has("id")) {
                    mStickerPojo.setRefcode(jsonObj.getString("id"))
                }
                mStickerList.add(mStickerPojo)

            }


        } catch (e: JSONException) {
            e.printStackTrace()
        }


    }


    /**
     * Same as loadStickers for the overlay catalog, filling mOverlayList through jsonReqOverlays.
     */
    private fun loadOverlays() {
        JsonFetching(OVERLAYREFCODE, JsonListener(::jsonReqOverlays))
    }

    /**
     * Parses exactly as jsonReqStickers does, but the entries go to mOverlayList, which overlay
     * mode reads.
     */
    private fun jsonReqOverlays(mJsonObject: JSONObject) {

        try {
            val mImageBaseUrl = mJsonObject.getString("imageUrl").replace("images-old.example", "images-new.example")
            val mCategoriesArray = mJsonObject.getJSONArray("categories")

            for (i in 0 until mCategoriesArray.length()) {

                val mStickerPojo = StickerPOJO()
                val jsonObj = mCategoriesArray.getJSONObject(i)
                if (jsonObj.has("image")) {
                    mStickerPojo.setImage(mImageBaseUrl + jsonObj.getString("image"))
                }
                if (jsonObj.has("name")) {
                    mStickerPojo.setName(jsonObj.getString("name"))
                }
                if (jsonObj.has("id")) {
                    mStickerPojo.setRefcode(jsonObj.getString("id"))
                }
                mOverlayList.add(mStickerPojo)

            }


        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }

    /**
     * Fetches the images of the category in mSRefCode; StickerClickListener sets that code just
     * before calling this.
     */
    fun loadSubStickers() {

        JsonFetching(mSRefCode, JsonListener(::jsonReqSubStickers))

    }

    /**
     * Rebuilds mStickerSubList from a category response, then swaps the category grid for the
     * sub-category grid. The array key follows mStickerMode at the time the response is handled:
     * stickers in sticker mode, overlays otherwise. Only image is read, and an entry without it is
     * still added with no image. The list is cleared first, so a response that throws leaves it
     * empty or partly filled and skips the panel switch and the refresh.
     */
    private fun jsonReqSubStickers(mJsonObject: JSONObject) {
        mStickerSubList.clear()
        try {
            val mImageBaseUrl = mJsonObject.getString("imageUrl").replace("images-old.example", "images-new.example")
            val mCategoriesArray: JSONArray
            if (mStickerMode) {
                mCategoriesArray = mJsonObject.getJSONArray("stickers")
            } else {
                mCategoriesArray = mJsonObject.getJSONArray("overlays")
            }
            for (i in 0 until mCategoriesArray.length()) {

                val mStickerSubPojo = StickerSubPOJO()
                val jsonObj = mCategoriesArray.getJSONObject(i)
                if (jsonObj.has("image")) {
                    mStickerSubPojo.setImage(mImageBaseUrl + jsonObj.getString("image"))
                }
                mStickerSubList.add(mStickerSubPojo)

            }

            // The panels switch only after the list is complete, and showing mIbHide lets the user
            // close the sub-category grid.
            closeView(mRvSticker)
            openView(mRvSubSticker)
            mIbHide.visibility = View.VISIBLE

            // The adapter reads mStickerSubList directly, so it has to be notified after the
            // rebuild.
            mRvSubStickerAdapter.notifyDataSetChanged()

        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }


    /**
     * Opens the ImagePicker library for a single image in the app theme. Its result comes back
     * through onActivityResult, where ImagePicker.shouldHandle recognizes it.
     */
    private fun openGallery() {
        ImagePicker.create(this)
                .theme(R.style.AppTheme)
                .a(false)
                .b(true)
                .single()
                .start()
    }

    /**
     * Absolute path of the file handed to the camera. createImageFile sets it and the
     * CAMERAREQCODE result reads it.
     */
    private lateinit var mCameraPath: String
    /**
     * The source the user chose last, so onRequestPermissionsResult resumes the camera or the
     * gallery after the permission prompt.
     */
    private var mCamMode: Boolean = false
    /**
     * Offers camera or gallery. Each call attaches fresh listeners to both buttons; a button
     * records mCamMode, requests its permission or starts its action at once, and dismisses the
     * dialog. If the gallery interstitial is loaded it is shown first and the dialog opens from
     * onAdClosed, which also requests the next ad; otherwise the dialog opens directly.
     */
    private fun pickImage() {
        mImagePickerDialog.findViewById<FloatingActionButton>(R.id.fab_camera).setOnClickListener {
            mCamMode = true
            // Both prompts use request code 1; mCamMode, not the code, tells the result handler
            // which action to resume.
            if (!hasPermissions(this, android.Manifest.permission.CAMERA)) {
                ActivityCompat.requestPermissions(this, arrayOf(android.Manifest.permission.CAMERA), 1)
            } else {
                dispatchTakePictureIntent()
            }
            mImagePickerDialog.dismiss()
        }

        mImagePickerDialog.findViewById<FloatingActionButton>(R.id.fab_gallery).setOnClickListener {
            mCamMode = false
            if (!hasPermissions(this, android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(this, arrayOf(android.Manifest.permission.READ_EXTERNAL_STORAGE), 1)
            } else {
                openGallery()
            }
            mImagePickerDialog.dismiss()
        }

        if (mAdmobInterstitialGal.isLoaded) {
            mAdmobInterstitialGal.show()
        } else {
            mImagePickerDialog.show()
        }
        mAdmobInterstitialGal.setAdListener(object : AdListener() {
            override fun onAdClosed() {
                mImagePickerDialog.show()
                mAdmobInterstitialGal.loadAd(AdRequest.Builder().build())
            }

            override fun onAdFailedToLoad(errorCode: Int) {
                // Code to be executed when an ad request fails.
                mAdmobInterstitialGal.loadAd(AdRequest.Builder().build())
            }


        })


    }

    /**
     * Sends the chosen image path to EffectActivity under the text_effect_path key. An OK result
     * reloads the main image from internal storage in onActivityResult.
     */
    private fun launchEffectActivity(bitmapPath: String) {

        val intent = Intent(this, EffectActivity::class.java).putExtra(getString(R.string.text_effect_path), bitmapPath)
        startActivityForResult(intent, EFFECTREQCODE)

    }

    /**
     * Launches a camera app that writes to a new file in the app's pictures folder. Nothing
     * happens if no activity handles ACTION_IMAGE_CAPTURE or the file can't be created, because
     * the IOException is dropped and photoFile stays null.
     */
    private fun dispatchTakePictureIntent() {
        val captureImage = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        if (captureImage.resolveActivity(packageManager) != null) {
            var photoFile: File? = null
            try {
                photoFile = createImageFile()
            } catch (e: IOException) {

            }
            if (photoFile != null) {
                // FileProvider gives the camera a content URI for the file. The authority,
                // packageName plus ".provider", must match a provider the app declares.
                val phoneImageURI = FileProvider.getUriForFile(this, packageName + ".provider", photoFile)
                captureImage.putExtra(MediaStore.EXTRA_OUTPUT, phoneImageURI)
                startActivityForResult(captureImage, CAMERAREQCODE)
            }

        }
    }

    /**
     * Creates an empty .jpg in the app-specific pictures directory. Its name is JPEG_, the current
     * date and time, an underscore and a unique suffix that createTempFile adds. As a side effect
     * it stores the path in mCameraPath, which the camera result needs. A failed creation throws
     * IOException to the caller.
     */
    @Throws(IOException::class)
    private fun createImageFile(): File {
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val imageFileName = "JPEG_$timeStamp" + "_"
        val storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        val image = File.createTempFile(imageFileName, ".jpg", storageDir)
        mCameraPath = image.getAbsolutePath()
        return image
    }

    /**
     * On Android M and above, shows a hint when the first requested permission was denied; below M
     * it shows a hint on every call. It then retries the action mCamMode names, but only if that
     * permission is now granted, so a denial ends with just the toast.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                Toast.makeText(this, "Please Enable Permissions in App Settings in System Setting to Proceed Further", Toast.LENGTH_SHORT).show()
            }
        } else {
            Toast.makeText(this, "Please Enable Permissions in Settings ", Toast.LENGTH_SHORT).show()
        }
        if (mCamMode) {
            if (hasPermissions(this, android.Manifest.permission.CAMERA)) {
                dispatchTakePictureIntent()
            }
        } else {
            if (hasPermissions(this, android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
                openGallery()
            }
        }
    }

    /**
     * Returns false as soon as one listed permission is not granted. Below Android M, or with a
     * null context, it returns true without checking, and an empty permission list also gives
     * true.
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

    /**
     * Frame cell click: the cell's adapter position at click time picks a drawable from
     * mFrameArray and sets it as the frame background behind the photo.
     */
    inner class FrameClickListener internal constructor(private val mAdapter: RvFrameAdapter, private val mVH: RvFrameAdapter.ViewHolder) : View.OnClickListener {

        override fun onClick(v: View) {
            mRlFrame.setBackgroundResource(mFrameArray[mVH.adapterPosition])

        }
    }


    /**
     * Grid of the frames in mFrameArray; Picasso loads each drawable resource scaled to 300 by 300
     * into its cell.
     */
    inner class RvFrameAdapter : RecyclerView.Adapter<RvFrameAdapter.ViewHolder>() {

        init {}

        override fun getItemCount(): Int {
            return mFrameArray.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            Picasso.get().load(mFrameArray[holder.adapterPosition]).resize(300, 300).into(holder.itemimg)
            // A new listener is attached on every bind, and it reads the holder's position when
            // clicked, so a recycled cell applies the frame it now shows.
            holder.itemimg.setOnClickListener(FrameClickListener(this, holder))
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = layoutInflater.inflate(R.layout.item_frame, parent, false)
            return ViewHolder(view)
        }


        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var itemimg: ImageView = itemView.findViewById(R.id.iv_frame)
            var itemfl: FrameLayout = itemView.findViewById(R.id.fl_frame)

            init {
                // Square cells of half the screen width minus 10 px, with 5 px margins. On a 1080
                // px screen each cell is 530 px plus 10 px of margin, so two cells fill the row of
                // the 2-column grid.
                val params = FrameLayout.LayoutParams(mScreenWidth / 2 - 10, mScreenWidth / 2 - 10)
                params.setMargins(5, 5, 5, 5)
                itemfl.layoutParams = params
            }
        }
    }


    /**
     * Category click: reads the id of the tapped category from the list that matches mStickerMode,
     * stores it in mSRefCode and fetches that category's images. The id string must be a decimal
     * integer, or Integer.valueOf throws.
     */
    inner class StickerClickListener internal constructor(private val mAdapter: RvStickerAdapter, private val mVH: RvStickerAdapter.ViewHolder) : View.OnClickListener {

        override fun onClick(v: View) {
            if (mStickerMode) {
                mSRefCode = Integer.valueOf(mStickerList.get(mVH.adapterPosition).getRefcode())
            } else {
                mSRefCode = Integer.valueOf(mOverlayList.get(mVH.adapterPosition).getRefcode())

            }
            loadSubStickers()
        }
    }


    /**
     * One adapter serves both catalogs. Its item count and binding switch on mStickerMode, so
     * callers change the mode first and then call notifyDataSetChanged.
     */
    inner class RvStickerAdapter : RecyclerView.Adapter<RvStickerAdapter.ViewHolder>() {

        init {}

        override fun getItemCount(): Int {
            return if (mStickerMode) mStickerList.size else mOverlayList.size


        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            try {
                // adapterPosition is -1 (NO_POSITION) while the holder has no valid position, and
                // binding is skipped then. Any other exception is printed and the cell stays
                // unbound.
                if (holder.adapterPosition >= 0) {
                    if (mStickerMode) {
                        Picasso.get().load(mStickerList.get(holder.adapterPosition).getImage()).placeholder(R.drawable.image_loading_portrait).into(holder.itemIv)
                        holder.itemTv.text = mStickerList.get(holder.adapterPosition).getName()
                    } else {
                        Picasso.get().load(mOverlayList.get(holder.adapterPosition).getImage()).placeholder(R.drawable.image_loading_portrait).into(holder.itemIv)
                        holder.itemTv.text = mOverlayList.get(holder.adapterPosition).getName()
                    }


                    holder.itemIv.setOnClickListener(StickerClickListener(this, holder))
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = layoutInflater.inflate(R.layout.item_sticker, parent, false)
            return ViewHolder(view)
        }


        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var itemIv: ImageView
            var itemTv: TextView

            init {
                itemIv = itemView.findViewById(R.id.iv_sticker_item)
                itemTv = itemView.findViewById(R.id.tv_sticker_item)

            }
        }

    }

    /**
     * Sub-category image click: when the network is up, Picasso loads the full image and
     * addSticker places it once it arrives. A failed load does nothing.
     */
    inner class SubStickerClickListener internal constructor(private val mAdapter: RvSubStickerAdapter, private val mVH: RvSubStickerAdapter.ViewHolder) : View.OnClickListener {

        // Picasso holds a Target only weakly; this listener, which the cell holds, keeps the last one.
        private var target: Target? = null

        override fun onClick(v: View) {
            if (myUtils.isNetworkAvailable()) {
                Picasso.get()
                        .load(mStickerSubList.get(mVH.adapterPosition).getImage())
                        .into(object : Target {
                            override fun onBitmapLoaded(bitmap: Bitmap, from: Picasso.LoadedFrom) {
                                addSticker(bitmap)
                            }

                            override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) {
                            }

                            override fun onPrepareLoad(placeHolderDrawable: Drawable?) {
                            }
                        }.also { target = it })

            } else {
                showToast(getString(R.string.enable_internet))
            }
        }
    }


    /**
     * Grid of one category's images from mStickerSubList. Images load and clicks are wired only
     * while the network is available; offline, each bound cell shows a toast instead and keeps
     * whatever it showed before.
     */
    inner class RvSubStickerAdapter : RecyclerView.Adapter<RvSubStickerAdapter.ViewHolder>() {

        init {}

        override fun getItemCount(): Int {
            return mStickerSubList.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            try {
                if (holder.adapterPosition >= 0) {
                    if (myUtils.isNetworkAvailable()) {
                        Picasso.get().load(mStickerSubList.get(holder.adapterPosition).getImage()).placeholder(R.drawable.image_loading_portrait).into(holder.itemimg)
                        holder.itemimg.setOnClickListener(SubStickerClickListener(this, holder))
                    } else {
                        showToast(getString(R.string.enable_internet))
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = layoutInflater.inflate(R.layout.item_substicker, parent, false)
            return ViewHolder(view)
        }


        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var itemimg: ImageView

            init {
                itemimg = itemView.findViewById(R.id.item_simg)

            }
        }

    }

    /**
     * Color swatch click: records the clicked position and redraws every swatch so the selected
     * border moves. If the current sticker is a TextSticker, it then applies that swatch's color
     * and redraws; otherwise it only asks the user to add text, though the selection has still
     * moved.
     */
    inner class TextColorClickListener internal constructor(private val mAdapter: RvTextColorAdapter, private val mVH: RvTextColorAdapter.ViewHolder) : View.OnClickListener {

        override fun onClick(v: View) {

            mAdapter.pos = (mVH.adapterPosition)
            mAdapter.notifyDataSetChanged()

            if (mTextStickerView.getCurrentSticker() is TextSticker) {
                (mTextStickerView.currentSticker as TextSticker).setTextColor(ResourcesCompat.getColor(resources, mTextColorArray.get(mVH.layoutPosition), null))
                mTextStickerView.invalidate()
            } else
                showToast("please add text sticker")
        }
    }


    inner class RvTextColorAdapter : RecyclerView.Adapter<RvTextColorAdapter.ViewHolder>() {
        /**
         * Index of the selected swatch; -1 means none, so no swatch gets selected_border until the
         * first click.
         */
        internal var pos: Int = 0

        init {
            pos = -1
        }

        override fun getItemCount(): Int {
            return mTextColorArray.size
        }

        /**
         * The swatch image and listener are set before the position check. The cell at pos gets
         * selected_border and every other cell gets border.
         */
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            try {


                holder.itemIv.setImageResource(mTextColorArray.get(holder.adapterPosition))
                holder.itemIv.setOnClickListener(TextColorClickListener(this, holder))

                if (holder.adapterPosition >= 0) {

                    if (pos != holder.adapterPosition)
                        holder.itemIv.setBackgroundResource(R.drawable.border)
                    else
                        holder.itemIv.setBackgroundResource(R.drawable.selected_border)


                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = layoutInflater.inflate(R.layout.item_rv_color, parent, false)
            return ViewHolder(view)
        }


        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var itemIv: ImageView

            init {

                itemIv = itemView.findViewById(R.id.item_iv_color)

            }
        }

    }

    /**
     * Font click: handles the selection like the color list, then looks up the font name at this
     * position in getFontNames, gets its Typeface and applies it to the current text sticker.
     */
    inner class FontClickListener internal constructor(private val mAdapter: RvFontAdapter, private val mVH: RvFontAdapter.ViewHolder) : View.OnClickListener {

        override fun onClick(v: View) {

            mAdapter.pos = (mVH.adapterPosition)
            mAdapter.notifyDataSetChanged()

            if (mTextStickerView.getCurrentSticker() is TextSticker) {
                val fontName = mFontProvider.getFontNames().get(mVH.layoutPosition)
                ((mTextStickerView.currentSticker) as TextSticker).setTypeface(mFontProvider.getTypeface(fontName))
                mTextStickerView.invalidate()
            } else
                showToast("please add text sticker")
        }
    }


    /**
     * Font list sized by FontProvider's names. Each cell shows the text_font sample string in its
     * own typeface, blue when selected and white otherwise; pos -1 selects none.
     */
    inner class RvFontAdapter : RecyclerView.Adapter<RvFontAdapter.ViewHolder>() {
        internal var pos: Int = 0

        init {
            pos = -1
        }

        override fun getItemCount(): Int {
            return mFontProvider.getFontNames().size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            try {
                val fontName = mFontProvider.getFontNames().get(holder.adapterPosition)
                holder.itemTv.setTypeface(mFontProvider.getTypeface(fontName))
                holder.itemTv.text = getString(R.string.text_font)
                holder.itemTv.setOnClickListener(FontClickListener(this, holder))

                if (holder.adapterPosition >= 0) {

                    if (pos != holder.adapterPosition)
                        holder.itemTv.setTextColor(mWhiteColor)
                    else
                        holder.itemTv.setTextColor(mBlueColor)


                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = layoutInflater.inflate(R.layout.item_rv_font, parent, false)
            return ViewHolder(view)
        }

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var itemTv: TextView

            init {
                itemTv = itemView.findViewById(R.id.item_tv_font)

            }
        }
    }


    /**
     * Asks for text in dialog_textsticker. On OK with non-empty input it adds a new TextSticker to
     * mTextStickerView: centered, black, on a transparent background. Empty input keeps the dialog
     * open. The local mTextSticker shadows the field, which this path leaves untouched.
     */
    private fun addText() {
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.dialog_textsticker)
        val userInputDialogEditText = dialog.findViewById<EditText>(R.id.dialogEditText)
        val dialogOkBT = dialog.findViewById<TextView>(R.id.dialog_ok)
        val dialogCancelBT = dialog.findViewById<TextView>(R.id.dialog_cancel)


        userInputDialogEditText.hint = "Enter Text"
        userInputDialogEditText.requestFocus()
        dialogOkBT.setOnClickListener {
            if (userInputDialogEditText.getText().length > 0) {
                val text = userInputDialogEditText.getText().toString()

                val mTextSticker = TextSticker(this)
                mTextSticker.setText(text)
                mTextSticker.setDrawable(ContextCompat.getDrawable(this, R.drawable.sticker_transparent_background)!!)
                mTextSticker.setTextAlign(Layout.Alignment.ALIGN_CENTER)
                mTextSticker.resizeText()
                mTextSticker.setTextColor(ContextCompat.getColor(this,R.color.color_black))

                mTextStickerView.addSticker(mTextSticker)
                showToast("Double tap text to edit text")

                dialog.cancel()
            }
        }

        dialogCancelBT.setOnClickListener(AddTextCancelListener(dialog))
        dialog.show()
    }

    /**
     * Captures the editing area, stores it and moves to the next screen. onPreExecute runs on the
     * main thread: it shows progress, closes panels, locks the text view and hides sticker borders
     * so they are not drawn into the bitmap taken from mRlMain. doInBackground writes that bitmap
     * under text_myImage. onPostExecute opens BorderEffectActivity and finishes this activity.
     * Next starts it, or the main interstitial's onAdClosed does.
     */
    @SuppressLint("StaticFieldLeak")
    inner class SaveTask : AsyncTask<Void, Void, Void>() {
        private var image: Bitmap? = null

        override fun doInBackground(vararg params: Void): Void? {
            // A null capture skips the write, but onPostExecute still opens the next screen.
            if (image != null) {
                myUtils.saveImageToInternalStorage(image, getString(R.string.text_myImage))
            }
            return null
        }

        override fun onPostExecute(aVoid: Void?) {
            super.onPostExecute(aVoid)
            mProgressDialog.dismiss()
            startActivity(Intent(this@EditActivity, BorderEffectActivity::class.java))
            finish()
        }

        override fun onPreExecute() {
            super.onPreExecute()
            mProgressDialog.setMessage("Loading..")
            mProgressDialog.show()
            hideAll()
            mTextStickerView.setLocked(true)
            for (i in 0 until mFlSticker.childCount) {
                (mFlSticker.getChildAt(i) as NewStickerView).setBorderVisibility(false)
            }
            // The capture draws a view, so it runs here on the main thread and after the UI
            // changes above have been made.
            image = myUtils.loadBitmapFromView(mRlMain)
        }
    }

    /**
     * Releases what the activity holds: dismisses the open dialogs, detaches three adapters and
     * cancels a running SaveTask. A cancelled AsyncTask skips onPostExecute, so
     * BorderEffectActivity does not start after this screen is gone.
     */
    override fun onDestroy() {
        super.onDestroy()

        if (mImagePickerDialog.isShowing) {
            mImagePickerDialog.dismiss()
        }
        mRvColorText.setAdapter(null)
        mRvFontText.setAdapter(null)
        mRvFrame.setAdapter(null)


        if (mProgressDialog.isShowing) {
            mProgressDialog.dismiss()
        }
        val saveTask = mSaveTask
        if (saveTask != null && !saveTask.isCancelled) {
            saveTask.cancel(true)
        }
    }


    /**
     * Wires the Next interstitial: closing it starts SaveTask, and a failed load requests a new
     * ad. onCreate makes the first load request.
     */
    private fun loadAdMobInterstital() {

        mAdmobInterstitial.setAdListener(object : AdListener() {
            override fun onAdClosed() {
                mSaveTask = SaveTask().apply { execute() }
            }

            override fun onAdFailedToLoad(errorCode: Int) {
                // Code to be executed when an ad request fails.
                println("adzzz dialogad admob full ad error $errorCode")
                mAdmobInterstitial.loadAd(AdRequest.Builder().build())

            }
        })
    }

    /**
     * The sticker interstitial requests a new ad after each close or failed load, so one can be
     * loaded for the next showStkAd.
     */
    private fun loadAdMobInterstitalStk() {

        mAdmobInterstitialStk.setAdListener(object : AdListener() {
            override fun onAdClosed() {
                mAdmobInterstitialStk.loadAd(AdRequest.Builder().build())
            }

            override fun onAdFailedToLoad(errorCode: Int) {
                // Code to be executed when an ad request fails.
                mAdmobInterstitialStk.loadAd(AdRequest.Builder().build())
            }
        })
    }

    /**
     * Shows the sticker interstitial only when it is loaded; otherwise the panel opens without an
     * ad.
     */
    private fun showStkAd() {
        if (mAdmobInterstitialStk.isLoaded) {
            mAdmobInterstitialStk.show()
        }

    }


    /**
     * Routes results by request code. Erase and paint results read the bitmap saved under
     * text_cropImage or text_paintImage into whatever mStickerView is at that moment. An effect
     * result replaces the main image from text_myImage, and an OK camera result sends mCameraPath
     * to EffectActivity. ImagePicker results are checked separately: the first picked file goes to
     * EffectActivity only if ImageFileFilter accepts it, and any exception, such as from an empty
     * list, is dropped.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            ERASEREQCODE -> if (resultCode == RESULT_OK) {
                mStickerView.setBitmap(myUtils.loadBitmapFromInternalStorage(getString(R.string.text_cropImage)))
            }
            PAINTREQCODE -> if (resultCode == RESULT_OK) {
                mStickerView.setBitmap(myUtils.loadBitmapFromInternalStorage(getString(R.string.text_paintImage)))
            }
            // text_myImage is also the name SaveTask writes the final capture under.
            EFFECTREQCODE -> if (resultCode == RESULT_OK) {
                mBitmap = myUtils.loadBitmapFromInternalStorage(getString(R.string.text_myImage))
                mIvMain.setImageBitmap(mBitmap)
            }
            CAMERAREQCODE -> if (resultCode == RESULT_OK) {
                launchEffectActivity(mCameraPath)
            }
        }
        if (ImagePicker.shouldHandle(requestCode, resultCode, data)) {
            try {
                val list = ImagePicker.getImages(data)
                val image = list[0]
                val path = image.path
                val file = File(path)
                val filter = ImageFileFilter(file)
                if (filter.accept(file)) {
                    launchEffectActivity(path)
                }

            } catch (ex: Exception) {
            }

        }
    }

    /**
     * Replaces the default back action with a confirmation dialog. Only Yes finishes the activity,
     * and setCancelable(false) stops back or an outside tap from dismissing the dialog.
     */
    override fun onBackPressed() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Exit")
        builder.setIcon(R.mipmap.ic_launcher)
        builder.setMessage("Do you really want to exit?").setCancelable(false).setPositiveButton("Yes") { _, _ -> finish() }.setNegativeButton("No") { dialog, _ -> dialog.cancel() }.create()
        builder.show()
    }


    /**
     * Builds the screen in a fixed order: the layout and screen size first, then setIds, because
     * the adapters, listeners and bitmap sizing below all read those fields. The launching Intent
     * must carry the text_prev_image_path extra; without extras or that path the !! operators
     * throw. The main bitmap is resized to the screen, and the editing area becomes a centered
     * square as wide as the screen. Catalogs, ads, adapters and click listeners are then set up.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit)
        val metrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(metrics)
        mScreenWidth = metrics.widthPixels
        mScreenHeight = metrics.heightPixels
        setIds()
        // Seeds mStickerView so the sticker bar and onActivityResult can read it before any
        // sticker has been added.
        mStickerView = NewStickerView(this)
        initTextPart()



        myUtils = MyUtils(this)
        mProgressDialog = CustomProgressDialog(this)

        val intent = intent!!
        val extras = intent.extras!!
        val imagePath = extras.getString(getString(R.string.text_prev_image_path))
        val resizer = BitmapResizer()
        mBitmap = resizer.resizeBitmap(imagePath!!, mScreenWidth, mScreenHeight)


        // The editing area is screen width by screen width, for example 1080 by 1080 on a 1080 px
        // wide screen, centered in its parent; SaveTask captures exactly this view.
        val paramsMain = RelativeLayout.LayoutParams(mScreenWidth, mScreenWidth)
        paramsMain.addRule(RelativeLayout.CENTER_IN_PARENT)

        mRlMain.layoutParams = paramsMain
        mIvMain.setImageBitmap(mBitmap)
        mIvMain.setZoom(2f)
        mRlFrame.setBackgroundResource(mFrameArray[0])

        // text part

        mRvColorText.setAdapter(RvTextColorAdapter())
        mRvColorText.setLayoutManager(LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false))
        mRvFontText.setAdapter(RvFontAdapter())
        mRvFontText.setLayoutManager(LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false))


        mRvStickerAdapter = RvStickerAdapter()
        // Both catalog grids use three columns; the frame grid below uses two, which matches the
        // cell width computed in RvFrameAdapter.ViewHolder.
        mRvSticker.setLayoutManager(GridLayoutManager(this, 3))
        mRvSticker.setAdapter(mRvStickerAdapter)

        mRvSubStickerAdapter = RvSubStickerAdapter()
        mRvSubSticker.setLayoutManager(GridLayoutManager(this, 3))
        mRvSubSticker.setAdapter(mRvSubStickerAdapter)



        mAdmobInterstitial = InterstitialAd(applicationContext)
        // set the ad unit ID
        mAdmobInterstitial.adUnitId = getString(R.string.admob_full_id)
        // Load ads into Interstitial Ads
        mAdmobInterstitial.loadAd(AdRequest.Builder().build())
        loadAdMobInterstital()

        mAdmobInterstitialStk = InterstitialAd(applicationContext)
        // set the ad unit ID
        mAdmobInterstitialStk.adUnitId = getString(R.string.admob_sticker_full_id)
        // Load ads into Interstitial Ads
        mAdmobInterstitialStk.loadAd(AdRequest.Builder().build())
        loadAdMobInterstitalStk()

        // This ad gets its listener only inside pickImage, so it has none until the first gallery
        // tap.
        mAdmobInterstitialGal = InterstitialAd(applicationContext)
        // set the ad unit ID
        mAdmobInterstitialGal.adUnitId = getString(R.string.admob_sticker_full_id)
        // Load ads into Interstitial Ads
        mAdmobInterstitialGal.loadAd(AdRequest.Builder().build())


        mRvFrameAdapter = RvFrameAdapter()
        mRvFrame.setLayoutManager(GridLayoutManager(this, 2))
        mRvFrame.setAdapter(mRvFrameAdapter)

        mImagePickerDialog = Dialog(this)
        mImagePickerDialog.setContentView(R.layout.dialog_image_selection)

        // Both catalogs are requested up front; the category grid shows whatever has arrived when
        // it opens.
        loadStickers()
        loadOverlays()

        // Frame tool: setColor closes every other panel, then the frame grid and the hide button
        // open.
        mLlFrame.setOnClickListener {
            setColor(1)
            openView(mRvFrame)
            mIbHide.visibility = View.VISIBLE
        }

        mLlGallery.setOnClickListener {
            setColor(2)
            pickImage()
        }

        // The mode is set before the adapter is refreshed, so the same grid switches between
        // overlays and stickers. setColor closes any open panel first, and nothing opens while
        // offline.
        mLlSticker.setOnClickListener {
            if (myUtils.isNetworkAvailable()) {
                mStickerMode = true
                setColor(3)
                showStkAd()
                mIbHide.visibility = View.VISIBLE
                openView(mRvSticker)
                mRvStickerAdapter.notifyDataSetChanged()
            } else {
                showToast(getString(R.string.enable_internet))
            }
        }

        // Overlay tool, the same flow as the sticker tool with mStickerMode false.
        mLlOverlay.setOnClickListener {
            if (myUtils.isNetworkAvailable()) {
                mStickerMode = false
                setColor(4)
                showStkAd()
                mIbHide.visibility = View.VISIBLE
                openView(mRvSticker)
                mRvStickerAdapter.notifyDataSetChanged()
            } else {
                showToast(getString(R.string.enable_internet))
            }
        }

        mLlText.setOnClickListener {
            setColor(5)
            addText()
        }


        // Next saves at once when no interstitial is loaded; otherwise it shows the ad, and the
        // ad's onAdClosed starts SaveTask.
        mLlNext.setOnClickListener {
            setColor(6)
            if (mAdmobInterstitial.isLoaded) {
                mAdmobInterstitial.show()
            } else {
                mSaveTask = SaveTask().apply { execute() }
            }
        }

        /////// Text part
        mIvAddText.setOnClickListener { addText() }

        // Bold, italic and underline act only when the current sticker in mTextStickerView is a
        // TextSticker; otherwise the user is asked to add text.
        mIvBoldText.setOnClickListener {
            if (mTextStickerView.getCurrentSticker() is TextSticker) {
                (mTextStickerView.currentSticker as TextSticker).setBold()
                mTextStickerView.invalidate()
            } else
                showToast("please add text sticker")
        }

        mIvItalicText.setOnClickListener {
            if (mTextStickerView.getCurrentSticker() is TextSticker) {
                (mTextStickerView.currentSticker as TextSticker).setStyle()
                mTextStickerView.invalidate()
            } else
                showToast("please add text sticker")
        }

        mIvUnderlineText.setOnClickListener {
            if (mTextStickerView.getCurrentSticker() is TextSticker) {
                (mTextStickerView.currentSticker as TextSticker).setUnderline()
                mTextStickerView.invalidate()
            } else
                showToast("please add text sticker")
        }

        mIvCloseText.setOnClickListener { closeView(mLlTextTools) }

        // Size starts at 100, and each change passes the raw progress to setTextsize on the
        // current TextSticker only.
        mSbSizeText.setProgress(100)
        mSbSizeText.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (mTextStickerView.getCurrentSticker() is TextSticker) {
                    (mTextStickerView.currentSticker as TextSticker).setTextsize(progress)
                    mTextStickerView.invalidate()
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {

            }
        })

        // Shadow receives progress divided by 8 in integer math: 80 gives 10, and 0 to 7 give 0.
        mSbShadowText.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (mTextStickerView.getCurrentSticker() is TextSticker) {
                    (mTextStickerView.currentSticker as TextSticker).setShadow(progress / 8)
                    mTextStickerView.invalidate()
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {

            }
        })

        // Opacity starts at 250, and alpha is progress divided by 1.2 then truncated: 250 gives
        // 208, 300 gives 250.
        mSbOpcaityText.setProgress(250)
        mSbOpcaityText.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (mTextStickerView.getCurrentSticker() is TextSticker) {
                    (mTextStickerView.currentSticker as TextSticker).setAlpha((progress.toDouble() / 1.2).toInt())
                    mTextStickerView.invalidate()
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {

            }
        })

        // Tapping the editing area hides the sticker bar but keeps the current sticker.
        mRlMain.setOnClickListener { mLlStickerBar.visibility = View.GONE }

        // sticker bar click listeners
        mLlStickerErase.setOnClickListener {

            // Erase saves the current sticker's bitmap under text_cropImage for EraseCropActivity,
            // and the ERASEREQCODE result reads the same name back.
            myUtils.saveImageToInternalStorage(mStickerView.bitmap, getString(R.string.text_cropImage))
            val intent = Intent(this, EraseCropActivity::class.java)
            startActivityForResult(intent, ERASEREQCODE)

        }

        mLlStickerFlip.setOnClickListener {
            mStickerView.flipBitmap()
            mStickerView.invalidate()

        }

        mLlStickerPaint.setOnClickListener {
            // Same round trip as erase, using text_paintImage and StickerPaintActivity.
            myUtils.saveImageToInternalStorage(mStickerView.bitmap, getString(R.string.text_paintImage))

            val intent = Intent(this, StickerPaintActivity::class.java)
            startActivityForResult(intent, PAINTREQCODE)
        }

        // With no stickers the childCount check skips the removal. After a removal mStickerView
        // still points at the removed view until a sticker is added or touched.
        mLlStickerDelete.setOnClickListener {
            if (mFlSticker.childCount > 0) {
                // Removes the current sticker view: the last touched or, untouched, the last added.
                mFlSticker.removeView(mStickerView)
                mLlStickerBar.visibility = View.GONE
            }

        }

        // Closes the three grids and the hide button but leaves the text tools and sticker bar as
        // they are, unlike hideAll.
        mIbHide.setOnClickListener {
            closeView(mRvFrame)
            closeView(mRvSticker)
            closeView(mRvSubSticker)
            mIbHide.visibility = View.GONE
        }

    }
}
