/*
 * Handles a tap on a sub-sticker cell by loading its image with Picasso, with a loading
 * placeholder, into a Target kept in a field. When the bitmap arrives, it is added to the canvas
 * as a sticker and both sticker lists close. The hide button is then hidden and the save button
 * shown. A failed load leaves the screen as it was.
 */
package com.telrania.creative3d

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.View

import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

internal class RvSubStickerClickListener(private val adapter: CollageActivity.RvSubStickerAdapter, private val holder: CollageActivity.RvSubStickerAdapter.ViewHolder) : View.OnClickListener {

    // Picasso holds a Target only weakly; this listener, which the cell holds, keeps the last one.
    private var target: Target? = null

    override fun onClick(view: View) {
        Picasso.get().load(adapter.activity!!.mStickerSubList[holder.adapterPosition].image).placeholder(R.drawable.image_loading_portrait).into(object : Target {
            override fun onPrepareLoad(placeHolderDrawable: Drawable?) {

            }

            override fun onBitmapLoaded(bitmap: Bitmap, from: Picasso.LoadedFrom) {
                // All of these changes wait for the bitmap, so the lists stay open until the image
                // has loaded.
                adapter.activity!!.addSticker(bitmap)
                adapter.activity!!.closeView(adapter.activity!!.mRvSticker)
                adapter.activity!!.closeView(adapter.activity!!.mRvSubSticker)
                adapter.activity!!.mIbHide.visibility = View.GONE
                adapter.activity!!.mIbSave.visibility = View.VISIBLE
            }

            override fun onBitmapFailed(e: Exception, errorDrawable: Drawable?) {

            }
        }.also { target = it })
    }
}
