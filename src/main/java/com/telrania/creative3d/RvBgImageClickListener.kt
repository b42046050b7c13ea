/*
 * Handles a tap on a background image cell. It loads that row's image with Picasso into a Target
 * that puts the bitmap on the activity's main background view. It then hides the background list
 * at once, without waiting for the load.
 */
package com.telrania.creative3d

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.View

import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

internal class RvBgImageClickListener(private val adapter: CollageActivity.RvBgImageAdapter?,private val holder: CollageActivity.RvBgImageAdapter.ViewHolder?) : View.OnClickListener {

    // Picasso holds a Target only weakly; this listener, which the cell holds, keeps the last one.
    private var target: Target? = null

    override fun onClick(view: View) {
        Picasso.get().load(adapter!!.activity!!.mBackgroundImageList[holder!!.adapterPosition].image).into(object : Target {
            override fun onPrepareLoad(placeHolderDrawable: Drawable?) {

            }

            override fun onBitmapLoaded(bitmap: Bitmap, from: Picasso.LoadedFrom) {
                adapter.activity!!.mIvMainBackground.setImageBitmap(bitmap)

            }

            // A failed load does nothing, so the previous background stays.
            override fun onBitmapFailed(e: Exception, errorDrawable: Drawable?) {

            }
        }.also { target = it })
        // This runs as soon as the load is queued, so the list closes before the image arrives.
        adapter.activity!!.mLlRvBackground.visibility = View.GONE
    }
}
