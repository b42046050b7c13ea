package com.telrania.creative3d.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * ImageView whose image the user zooms with two fingers and drags with one. The image is fitted
 * to the view, zoom stays between 1x and 5x of that fit, and the image never leaves gaps at edges
 * it is larger than (a smaller image stays centred).
 */
public class TouchImageView extends AppCompatImageView {

    private static final float MAX_ZOOM = 5f;
    private final Matrix m = new Matrix();
    private final ScaleGestureDetector detector;
    private float zoom = 1f;
    private float lastX, lastY;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        detector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                scaleBy(d.getScaleFactor(), d.getFocusX(), d.getFocusY());
                return true;
            }
        });
    }

    /** Zooms to scale times the fitted size around the centre, applied once the view has a size. */
    public void setZoom(float scale) {
        zoom = Math.max(1f, Math.min(MAX_ZOOM, scale));
        refit();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        refit();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        refit();
    }

    /** Fits the image in the view, applies the zoom around the centre. */
    private void refit() {
        Drawable d = getDrawable();
        if (d == null || getWidth() == 0 || getHeight() == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) return;
        float dw = d.getIntrinsicWidth(), dh = d.getIntrinsicHeight();
        float s = Math.min(getWidth() / dw, getHeight() / dh) * zoom;
        m.setScale(s, s);
        m.postTranslate((getWidth() - dw * s) / 2f, (getHeight() - dh * s) / 2f);
        setImageMatrix(m);
    }

    private void scaleBy(float factor, float px, float py) {
        float z = Math.max(1f, Math.min(MAX_ZOOM, zoom * factor));
        m.postScale(z / zoom, z / zoom, px, py);
        zoom = z;
        clampAndApply();
    }

    private void clampAndApply() {
        Drawable d = getDrawable();
        if (d == null) return;
        RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        m.mapRect(r);
        m.postTranslate(limit(r.left, r.right, getWidth()), limit(r.top, r.bottom, getHeight()));
        setImageMatrix(m);
    }

    /** Shift that centres a span smaller than size, or else closes any gap at its ends. */
    private static float limit(float lo, float hi, float size) {
        if (hi - lo <= size) return (size - hi - lo) / 2f;
        if (lo > 0) return -lo;
        return hi < size ? size - hi : 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        detector.onTouchEvent(e);
        int skip = e.getActionMasked() == MotionEvent.ACTION_POINTER_UP ? e.getActionIndex() : -1;
        float x = 0, y = 0;
        int n = 0;
        for (int i = 0; i < e.getPointerCount(); i++) {
            if (i != skip) { x += e.getX(i); y += e.getY(i); n++; }
        }
        x /= n;
        y /= n;
        if (e.getActionMasked() == MotionEvent.ACTION_MOVE) {
            m.postTranslate(x - lastX, y - lastY);
            clampAndApply();
        }
        lastX = x;
        lastY = y;
        return true;
    }
}
