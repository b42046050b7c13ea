/*
 * Reads the EditText's text and writes it into the sticker view's current sticker, which must be a
 * TextSticker or the cast throws. It then resizes the text to fit, redraws the view and cancels
 * the dialog.
 */
package com.telrania.creative3d

import android.app.Dialog
import android.view.View
import android.widget.EditText

import com.telrania.creative3d.textSticker.TextSticker

/**
 * Applies the edited text to the current text sticker and closes the dialog.
 */
class TextStickerDoubleTapListener(private val listener: StickerOperationListener?, private val userInputDialogEditText: EditText, private val dialog: Dialog) : View.OnClickListener {

    override fun onClick(view: View) {
        // A fresh TextSticker is stored on the activity, but the text below goes to the view's
        // current sticker, not to this one.
        listener!!.activity!!.mTextSticker = TextSticker(listener.activity!!.applicationContext)
        val s = userInputDialogEditText.text.toString()
        (listener.activity!!.mTextStickerView.currentSticker as TextSticker).text = s
        (listener.activity!!.mTextStickerView.currentSticker as TextSticker).resizeText()
        listener.activity!!.mTextStickerView.invalidate()
        dialog.cancel()
    }
}
