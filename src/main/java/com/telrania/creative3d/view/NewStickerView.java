package com.telrania.creative3d.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows one sticker bitmap through a Matrix, first centred in the view. One finger drags it, two
 * fingers pinch-scale it. A touch starting outside the bitmap is not consumed, so stickers stacked
 * below receive it.
 */
public class NewStickerView extends View {

    /** Told when a touch starts on this sticker. */
    public interface StickerActionListener {
        void onTouch(NewStickerView view);
    }

    private final Matrix matrix = new Matrix();
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private Bitmap bitmap;
    private StickerActionListener listener;
    private boolean borderVisible;
    private boolean placed;
    private float lastX, lastY, lastSpan;

    public NewStickerView(Context context) {
        this(context, null);
    }

    public NewStickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * density);
        borderPaint.setColor(Color.BLUE);
    }

    /** Replaces the bitmap, keeping its centre where it is; null is ignored. */
    public void setBitmap(Bitmap b) {
        if (b == null) return;
        if (bitmap != null) {
            float[] c = {bitmap.getWidth() / 2f, bitmap.getHeight() / 2f, b.getWidth() / 2f, b.getHeight() / 2f};
            matrix.mapPoints(c);
            matrix.postTranslate(c[0] - c[2], c[1] - c[3]);
        }
        bitmap = b;
        place();
        invalidate();
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setListener(StickerActionListener listener) {
        this.listener = listener;
    }

    public void setBorderVisibility(boolean visible) {
        borderVisible = visible;
        invalidate();
    }

    public int getBorderColor() {
        return borderPaint.getColor();
    }

    public void setBorderColor(int color) {
        borderPaint.setColor(color);
        invalidate();
    }

    /** Replaces the bitmap with its left-right mirror. */
    public void flipBitmap() {
        if (bitmap == null) return;
        Matrix m = new Matrix();
        m.setScale(-1, 1);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        place();
    }

    /** Centres the bitmap, shrunk to fit if needed, the first time both bitmap and size exist. */
    private void place() {
        if (placed || bitmap == null || getWidth() == 0 || getHeight() == 0) return;
        float s = Math.min(1f, Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight()));
        matrix.setScale(s, s);
        matrix.postTranslate((getWidth() - bitmap.getWidth() * s) / 2f, (getHeight() - bitmap.getHeight() * s) / 2f);
        placed = true;
    }

    private RectF currentBounds() {
        bounds.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        matrix.mapRect(bounds);
        return bounds;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) return;
        canvas.drawBitmap(bitmap, matrix, bitmapPaint);
        if (borderVisible) canvas.drawRect(currentBounds(), borderPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        int action = e.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            if (bitmap == null || !currentBounds().contains(e.getX(), e.getY())) return false;
            if (listener != null) listener.onTouch(this);
        }
        // Focus and span of the fingers that stay down.
        int skip = action == MotionEvent.ACTION_POINTER_UP ? e.getActionIndex() : -1;
        float x = 0, y = 0, span = 0;
        int n = 0;
        for (int i = 0; i < e.getPointerCount(); i++) {
            if (i != skip) { x += e.getX(i); y += e.getY(i); n++; }
        }
        x /= n;
        y /= n;
        for (int i = 0; i < e.getPointerCount(); i++) {
            if (i != skip) span += 2 * (float) Math.hypot(e.getX(i) - x, e.getY(i) - y) / n;
        }
        if (action == MotionEvent.ACTION_MOVE && bitmap != null) {
            matrix.postTranslate(x - lastX, y - lastY);
            if (n > 1 && lastSpan > 10f && span > 10f) matrix.postScale(span / lastSpan, span / lastSpan, x, y);
            invalidate();
        }
        lastX = x;
        lastY = y;
        lastSpan = span;
        return true;
    }
}
