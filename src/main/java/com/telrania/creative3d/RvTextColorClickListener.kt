/*
 * Sets the colour of the selected text sticker from a tapped colour cell and redraws the sticker
 * view. The colour is the resource at that index in the activity's colour array. If no text
 * sticker is selected, a toast asks the user to add one.
 */
package com.telrania.creative3d

import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.Toast

import com.telrania.creative3d.textSticker.TextSticker

internal class RvTextColorClickListener(private val adapter: CollageActivity.RvTextColorAdapter, private val holder: CollageActivity.RvTextColorAdapter.ViewHolder) : View.OnClickListener {

    override fun onClick(view: View) {

        if(holder.adapterPosition>=0) {
            // This is stored before the sticker check, so the highlighted cell changes and the
            // list refreshes even when no colour was applied.
            adapter.pos=holder.adapterPosition
            if (adapter.activity!!.mTextStickerView.currentSticker is TextSticker) {
                (adapter.activity!!.mTextStickerView.currentSticker as TextSticker).setTextColor((ContextCompat.getColor(adapter.activity!!,adapter.activity!!.mColorArray[holder.adapterPosition])))
                adapter.activity!!.mTextStickerView.invalidate()

            } else {
                Toast.makeText(adapter.activity, "please add text sticker", Toast.LENGTH_SHORT).show()
            }
            adapter.notifyDataSetChanged()
        }



    }
}
