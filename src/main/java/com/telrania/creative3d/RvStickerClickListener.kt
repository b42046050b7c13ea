/*
 * Handles a tap on a sticker category cell. It takes the refcode from the sticker list or the
 * overlay list, depending on the activity's sticker mode. It stores that code as the current
 * reference code and loads the sub-stickers; offline it shows a toast instead.
 */
package com.telrania.creative3d

import android.view.View

internal class RvStickerClickListener(private val adapter: CollageActivity.RvStickerAdapter, private val holder: CollageActivity.RvStickerAdapter.ViewHolder) : View.OnClickListener {

    override fun onClick(view: View) {
        if (adapter.activity!!.myUtils.isNetworkAvailable) {
            // The refcode string must parse as an integer, or parseInt throws
            // NumberFormatException.
            adapter.activity!!.mSRefCode=Integer.parseInt(if(adapter.activity!!.mStickerMode) adapter.activity!!.mStickerList[holder.adapterPosition].refcode else adapter.activity!!.mOverlayList[holder.adapterPosition].refcode)
            adapter.activity!!.loadSubStickers()
        } else {
            adapter.activity!!.showEnableInternetToast()
        }
    }
}
