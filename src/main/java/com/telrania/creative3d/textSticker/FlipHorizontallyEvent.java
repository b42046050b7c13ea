package com.telrania.creative3d.textSticker;

import android.view.MotionEvent;

/** Mirrors the current sticker left to right when the icon is released. */
public class FlipHorizontallyEvent implements StickerIconEvent {
    @Override
    public void onActionUp(TextStickerView view, MotionEvent event) {
        view.flipCurrentSticker(TextStickerView.FLIP_HORIZONTALLY);
    }
}
