package com.telrania.creative3d.textSticker;

import android.view.MotionEvent;

/** What a {@link BitmapStickerIcon} does with a gesture that starts on it. */
public interface StickerIconEvent {
    default void onActionDown(TextStickerView view, MotionEvent event) {
    }

    default void onActionMove(TextStickerView view, MotionEvent event) {
    }

    void onActionUp(TextStickerView view, MotionEvent event);
}
