package com.telrania.creative3d.textSticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;

/**
 * A text sticker: its text is laid out with a {@link StaticLayout} across the width of its
 * background drawable and centred vertically on it. The size is the drawable's intrinsic size,
 * or 600 x 200 px when it has none (e.g. a transparent colour). Bold, italic and underline are
 * toggles; {@link #setTextsize(int)} takes pixels.
 */
public class TextSticker extends Sticker {
    private static final int DEFAULT_WIDTH = 600;
    private static final int DEFAULT_HEIGHT = 200;

    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final float minTextSize;
    private float maxTextSize;
    private Drawable drawable;
    private String text = "";
    private Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
    private int textColor = Color.BLACK;
    private int alpha = 255;
    private StaticLayout layout;

    public TextSticker(Context context) {
        float sp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1,
                context.getResources().getDisplayMetrics());
        minTextSize = 6 * sp;
        maxTextSize = 40 * sp;
        paint.setTextSize(maxTextSize);
        paint.setColor(textColor);
    }

    @Override
    public int getWidth() {
        return drawable != null && drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : DEFAULT_WIDTH;
    }

    @Override
    public int getHeight() {
        return drawable != null && drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : DEFAULT_HEIGHT;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        canvas.concat(getMatrix());
        if (drawable != null) {
            drawable.setBounds(0, 0, getWidth(), getHeight());
            drawable.draw(canvas);
        }
        StaticLayout l = getLayout();
        canvas.translate(0, (getHeight() - l.getHeight()) / 2f);
        l.draw(canvas);
        canvas.restore();
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
        if (drawable != null) {
            drawable.setAlpha(alpha);
        }
        layout = null;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        layout = null;
    }

    public void setTextAlign(Layout.Alignment alignment) {
        this.alignment = alignment;
        layout = null;
    }

    public int getTextColor() {
        return textColor;
    }

    /** Sets the colour; its own alpha is combined with {@link #setAlpha(int)}. */
    public void setTextColor(int color) {
        textColor = color;
        applyColor();
    }

    public void setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
        layout = null;
    }

    /** Toggles bold. */
    public void setBold() {
        paint.setFakeBoldText(!paint.isFakeBoldText());
        layout = null;
    }

    /** Toggles italic. */
    public void setStyle() {
        paint.setTextSkewX(paint.getTextSkewX() == 0 ? -0.25f : 0);
        layout = null;
    }

    /** Toggles underline. */
    public void setUnderline() {
        paint.setUnderlineText(!paint.isUnderlineText());
        layout = null;
    }

    /** Sets the text size in px (at least 1); it is also the start size of {@link #resizeText()}. */
    public void setTextsize(int size) {
        maxTextSize = Math.max(1, size);
        paint.setTextSize(maxTextSize);
        layout = null;
    }

    /** Shadow below right of the text; 0 removes it. */
    public void setShadow(int radius) {
        if (radius <= 0) {
            paint.clearShadowLayer();
        } else {
            paint.setShadowLayer(radius, radius / 2f, radius / 2f, Color.DKGRAY);
        }
        layout = null;
    }

    /** Opacity of text and background, 0..255. */
    public void setAlpha(int alpha) {
        this.alpha = Math.max(0, Math.min(255, alpha));
        if (drawable != null) {
            drawable.setAlpha(this.alpha);
        }
        applyColor();
    }

    /** Shrinks the text size, from the largest size, until the text fits in the sticker's height. */
    public void resizeText() {
        float size = maxTextSize;
        paint.setTextSize(size);
        layout = null;
        while (size > minTextSize && getLayout().getHeight() > getHeight()) {
            size = Math.max(minTextSize, size - 2);
            paint.setTextSize(size);
            layout = null;
        }
    }

    private void applyColor() {
        paint.setColor(textColor);
        paint.setAlpha(Color.alpha(textColor) * alpha / 255);
        layout = null;
    }

    @SuppressWarnings("deprecation")
    private StaticLayout getLayout() {
        if (layout == null) {
            layout = new StaticLayout(text, paint, getWidth(), alignment, 1f, 0f, false);
        }
        return layout;
    }
}
