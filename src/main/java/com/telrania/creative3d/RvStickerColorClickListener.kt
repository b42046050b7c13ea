/*
 * Sets the border colour of the activity's sticker view from a tapped colour cell. It uses the
 * colour resource at the same index in the activity's colour array. When the activity is not in
 * sticker collage mode, it shows a toast instead.
 */
package com.telrania.creative3d

import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.Toast

internal class RvStickerColorClickListener(private val adapter: CollageActivity.RvStickerColorAdapter?, private val holder: CollageActivity.RvStickerColorAdapter.ViewHolder?) : View.OnClickListener {

    override fun onClick(view: View) {
        if(holder!!.adapterPosition>=0) {
            if (adapter!!.activity!!.mStkCollageMode) {
                // mColorArray holds colour resource IDs, so ContextCompat.getColor turns the one
                // at this index into a packed ARGB int.
                adapter.activity!!.mStickerView.borderColor=(ContextCompat.getColor(adapter.activity!!, adapter.activity!!.mColorArray[holder.adapterPosition]))
            } else {
                Toast.makeText(adapter.activity, "Please Select a Collage Image", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
