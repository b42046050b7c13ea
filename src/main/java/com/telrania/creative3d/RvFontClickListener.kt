/*
 * Applies the font of a tapped font cell to the selected text sticker. It builds an asset name
 * from the font provider's name list plus ".ttf" and loads a Typeface from assets. It sets that
 * font on the sticker, resizes the text to fit and redraws the sticker view. Only then does it
 * mark the cell as selected; without a selected text sticker it just shows a toast.
 */
package com.telrania.creative3d

import android.graphics.Typeface
import android.view.View
import android.widget.Toast

import com.telrania.creative3d.textSticker.TextSticker

/**
 * Font List Click Listener
 */
internal class RvFontClickListener(private val adapter: CollageActivity.RvFontAdapter, private val holder: CollageActivity.RvFontAdapter.ViewHolder) : View.OnClickListener {
    override fun onClick(view: View) {
        if(holder.adapterPosition>=0) {
            if (adapter.activity!!.mTextStickerView.currentSticker is TextSticker) {
                // The name list and the adapter rows must share indexes, so a name "Serif" at
                // position 0 loads the asset "Serif.ttf".
                val fontName = adapter.activity!!.mFontProvider.fontNames[holder.adapterPosition] + ".ttf"
                val typeface = Typeface.createFromAsset(adapter.activity!!.getAssets(), fontName)
                (adapter.activity!!.mTextStickerView.currentSticker as TextSticker).setTypeface(typeface)
                (adapter.activity!!.mTextStickerView.currentSticker as TextSticker).resizeText()
                adapter.activity!!.mTextStickerView.invalidate()
                // The selection moves only when the font was actually applied.
                adapter.pos=holder.adapterPosition
                adapter.notifyDataSetChanged()

            } else {
                Toast.makeText(adapter.activity, "please add text sticker", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
