package com.telrania.creative3d.textSticker;

import android.view.MotionEvent;

/** Mirrors the current sticker top to bottom when the icon is released. */
public class FlipVerticallyEvent implements StickerIconEvent {
    @Override
    public void onActionUp(TextStickerView view, MotionEvent event) {
        view.flipCurrentSticker(TextStickerView.FLIP_VERTICALLY);
    }
}
