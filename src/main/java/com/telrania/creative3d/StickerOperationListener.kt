/*
 * Reacts to text sticker gestures for an EditActivity that may be null, in which case every
 * callback that needs it does nothing. A click on a TextSticker gives it a transparent background,
 * a delete reopens the activity's text tool panel, and a double tap opens a dialog filled with the
 * sticker's text, whose OK and cancel buttons are handled by TextStickerDoubleTapListener and
 * DialogCancelListener. Add, drag, zoom and flip are ignored.
 */
package com.telrania.creative3d

import android.app.Dialog
import android.support.v4.content.ContextCompat
import android.widget.EditText
import android.widget.TextView

import com.telrania.creative3d.textSticker.Sticker
import com.telrania.creative3d.textSticker.TextSticker
import com.telrania.creative3d.textSticker.TextStickerView

/**
 * EditActivity's text sticker callbacks: a click resets a text sticker's background, a delete
 * opens the text tools, a double tap opens a dialog to edit the text.
 */
class StickerOperationListener(val activity: EditActivity?) : TextStickerView.OnStickerOperationListener {

    override fun onStickerAdded(sticker: Sticker) {}

    override fun onStickerClicked(sticker: Sticker) {
        if (sticker is TextSticker && activity != null) {
            // setDrawable applies the sticker's current alpha to the new drawable and drops the
            // cached text layout, so the next draw lays the text out again for the drawable's
            // size.
            sticker.setDrawable(ContextCompat.getDrawable(activity, R.drawable.sticker_transparent_background))
        }
    }

    override fun onStickerDeleted(sticker: Sticker) {
        activity?.openView(activity.mLlTextTools)
    }

    override fun onStickerDragFinished(sticker: Sticker) {}

    override fun onStickerZoomFinished(sticker: Sticker) {}

    override fun onStickerFlip(sticker: Sticker, direction: Int) {}

    override fun onStickerDoubleTapped(sticker: Sticker) {
        // Shadows the property with a non-null local so the rest of the method needs no null
        // checks.
        val activity = activity ?: return
        val dialog = Dialog(activity)
        dialog.setContentView(R.layout.dialog_textsticker)
        val editText = dialog.findViewById<EditText>(R.id.dialogEditText)
        if (sticker is TextSticker) {
            editText.setText(sticker.text)
            // Puts the cursor after the last character so typing continues the existing text.
            editText.setSelection(editText.length())
        }
        // The OK handler gets this listener, the field and the dialog; applying the new text is
        // its job, not this method's.
        dialog.findViewById<TextView>(R.id.dialog_ok).setOnClickListener(TextStickerDoubleTapListener(this, editText, dialog))
        dialog.findViewById<TextView>(R.id.dialog_cancel).setOnClickListener(DialogCancelListener(dialog))
        dialog.show()
    }
}
