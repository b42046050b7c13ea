package com.telrania.creative3d.textSticker;

import android.view.MotionEvent;

/** Dragging the icon scales and turns the current sticker around its centre. */
public class ZoomIconEvent implements StickerIconEvent {
    @Override
    public void onActionMove(TextStickerView view, MotionEvent event) {
        view.zoomAndRotateCurrentSticker(event);
    }

    @Override
    public void onActionUp(TextStickerView view, MotionEvent event) {
        Sticker sticker = view.getCurrentSticker();
        if (sticker != null && view.getOnStickerOperationListener() != null) {
            view.getOnStickerOperationListener().onStickerZoomFinished(sticker);
        }
    }
}
