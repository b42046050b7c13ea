/*
 * Picasso callback for background image cells that dismisses the activity's progress dialog once
 * enough cells have loaded.
 */
package com.telrania.creative3d

import com.squareup.picasso.Callback

class RvBgImageLoadCallback(private val adapter: CollageActivity.RvBgImageAdapter, private val holder: CollageActivity.RvBgImageAdapter.ViewHolder) : Callback {

    override fun onSuccess() {
        // With 3 images, index 2 is last and dismisses the dialog; with 10 images, the first
        // success at index 4 or later does.
        if (holder.adapterPosition > 3 || holder.adapterPosition == adapter.activity!!.mBackgroundImageList.size - 1) {
            adapter.activity!!.mProgressDialog.dismiss()
        }
    }

    override fun onError(e: Exception) {
        e.printStackTrace()
    }
}
