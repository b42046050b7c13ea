/*
 * Keeps an ordered list of stickers drawn over the FrameLayout's children, later entries on top,
 * and one current sticker that gets an outline and corner icons. A touch is claimed only when its
 * down lands on an icon or a sticker. onTouchEvent then runs one of three modes: DRAG for one
 * finger, ZOOM_ROTATE once a second finger lands, or ICON, which forwards the gesture to the
 * icon's event. Each move rebuilds the sticker's matrix from a snapshot taken when the gesture
 * started. Stickers added before the view has a size wait in a pending list until onSizeChanged
 * centres them.
 */
package com.telrania.creative3d.textSticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Layer that shows stickers above its children. The current sticker gets a border and the
 * corner icons. Touching a sticker selects it; dragging moves it, two fingers scale and turn it,
 * a tap or double tap is reported to the listener. A touch that starts on no sticker and no icon
 * is not handled, so the views below get it (and the current sticker stays selected). While
 * locked, nothing is selected-looking and no touch is handled.
 */
public class TextStickerView extends FrameLayout {
    /**
     * Passed to flipCurrentSticker and on to onStickerFlip; any value other than FLIP_HORIZONTALLY
     * flips vertically.
     */
    public static final int FLIP_HORIZONTALLY = 1;
    public static final int FLIP_VERTICALLY = 2;

    /**
     * The mode is NONE between gestures, after a down that hit nothing, and after a pinch ends.
     */
    private static final int NONE = 0, DRAG = 1, ZOOM_ROTATE = 2, ICON = 3;

    /** Callbacks for what the user does with the stickers. */
    public interface OnStickerOperationListener {
        void onStickerAdded(Sticker sticker);

        void onStickerClicked(Sticker sticker);

        void onStickerDeleted(Sticker sticker);

        void onStickerDragFinished(Sticker sticker);

        void onStickerZoomFinished(Sticker sticker);

        void onStickerFlip(Sticker sticker, int direction);

        void onStickerDoubleTapped(Sticker sticker);
    }

    private final List<Sticker> stickers = new ArrayList<>();
    /**
     * Stickers added while the view had no size; they are also in stickers and get centred by
     * onSizeChanged.
     */
    private final List<Sticker> unplaced = new ArrayList<>();
    /**
     * The list given to setIcons is kept as it is; findIcon and dispatchDraw write each icon's
     * position into it.
     */
    private List<BitmapStickerIcon> icons = new ArrayList<>();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Matrix of the current sticker when the gesture or the pinch began; every move sets the
     * matrix from it and then applies the whole offset, scale and turn since that moment.
     */
    private final Matrix downMatrix = new Matrix();
    private final float iconRadius;
    private final int touchSlop;
    private OnStickerOperationListener listener;
    private Sticker currentSticker;
    private BitmapStickerIcon currentIcon;
    private boolean locked;
    private boolean constrained;
    private int mode = NONE;
    /**
     * True once a drag passed the touch slop or a second finger came down; on up it separates a
     * finished drag from a tap.
     */
    private boolean moved;
    private boolean doubleTapCandidate;
    /**
     * The sticker and up time of the last plain tap, used to spot a double tap on the same
     * sticker.
     */
    private Sticker lastTapSticker;
    private long lastTapUpTime;
    private float downX, downY, oldDistance, oldAngle;
    /**
     * The sticker's centre for one-finger and icon gestures, or the midpoint of the first two
     * fingers during a pinch.
     */
    private final PointF pivot = new PointF();

    public TextStickerView(Context context) {
        this(context, null);
    }

    public TextStickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        // 15 dp, e.g. 45 px on a screen of density 3.
        iconRadius = 15 * density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(2 * density);
        iconPaint.setColor(Color.WHITE);
    }

    public void setOnStickerOperationListener(OnStickerOperationListener listener) {
        this.listener = listener;
    }

    public OnStickerOperationListener getOnStickerOperationListener() {
        return listener;
    }

    public List<BitmapStickerIcon> getIcons() {
        return icons;
    }

    public void setIcons(List<BitmapStickerIcon> icons) {
        // Null becomes an empty list, so drawing and hit tests then find no icons.
        this.icons = icons == null ? new ArrayList<BitmapStickerIcon>() : icons;
        invalidate();
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
        invalidate();
    }

    public boolean isConstrained() {
        return constrained;
    }

    public void setConstrained(boolean constrained) {
        this.constrained = constrained;
    }

    public Sticker getCurrentSticker() {
        return currentSticker;
    }

    /** Adds the sticker centred in the view (once it has a size) and makes it current. */
    public void addSticker(Sticker sticker) {
        // Appending puts the new sticker on top for drawing and first for findSticker.
        stickers.add(sticker);
        currentSticker = sticker;
        // Before the first layout the size is 0, which would make place compute a scale of 0, so
        // placing waits for onSizeChanged.
        if (getWidth() > 0 && getHeight() > 0) {
            place(sticker);
        } else {
            unplaced.add(sticker);
        }
        if (listener != null) {
            listener.onStickerAdded(sticker);
        }
        invalidate();
    }

    /** Puts the given sticker where the current one is, with its matrix; false if none is current. */
    public boolean replace(Sticker sticker) {
        if (currentSticker == null || sticker == null) {
            return false;
        }
        // Replacing a sticker with itself only redraws. The new sticker copies the matrix into its
        // own, so it is placed by the same transform from its own origin. For example, a 300 x 100
        // sticker replacing a 600 x 200 one covers the left-top quarter of the old outline.
        if (sticker != currentSticker) {
            sticker.setMatrix(currentSticker.getMatrix());
            sticker.setFlippedHorizontally(currentSticker.isFlippedHorizontally());
            sticker.setFlippedVertically(currentSticker.isFlippedVertically());
            // Taking the old sticker's index keeps the drawing order.
            stickers.set(stickers.indexOf(currentSticker), sticker);
            // A replaced sticker still waiting for placement keeps its place in the pending list
            // through its replacement.
            if (unplaced.remove(currentSticker)) {
                unplaced.add(sticker);
            }
            currentSticker = sticker;
        }
        invalidate();
        return true;
    }

    /** Removes the current sticker and reports it deleted; false if none is current. */
    public boolean removeCurrentSticker() {
        Sticker sticker = currentSticker;
        if (sticker == null) {
            return false;
        }
        stickers.remove(sticker);
        unplaced.remove(sticker);
        currentSticker = null;
        if (listener != null) {
            listener.onStickerDeleted(sticker);
        }
        invalidate();
        return true;
    }

    /** Mirrors the current sticker in place; direction is FLIP_HORIZONTALLY or FLIP_VERTICALLY. */
    public void flipCurrentSticker(int direction) {
        Sticker s = currentSticker;
        if (s == null) {
            return;
        }
        boolean horizontal = direction == FLIP_HORIZONTALLY;
        // preScale mirrors in local coordinates about the local centre, so the sticker stays where
        // it is on screen even when turned. For a width of 600, local x 0 maps to 600 and x 600
        // maps to 0.
        s.getMatrix().preScale(horizontal ? -1 : 1, horizontal ? 1 : -1, s.getWidth() / 2f, s.getHeight() / 2f);
        // The flags let positionIcons keep each icon at its on-screen corner after a flip.
        if (horizontal) {
            s.setFlippedHorizontally(!s.isFlippedHorizontally());
        } else {
            s.setFlippedVertically(!s.isFlippedVertically());
        }
        if (listener != null) {
            listener.onStickerFlip(s, direction);
        }
        invalidate();
    }

    /**
     * Scales and turns the current sticker around its centre, following the pointer from where
     * the gesture went down (used by the zoom icon).
     */
    public void zoomAndRotateCurrentSticker(MotionEvent event) {
        // oldDistance is 0 when the down landed exactly on the centre; returning here avoids
        // dividing by it.
        if (currentSticker == null || oldDistance == 0) {
            return;
        }
        // Example: a down 100 px right of the centre, then the finger 150 px below it, gives scale
        // 1.5 and an angle of +90, clockwise on screen.
        scaleAndTurnCurrentSticker(distance(pivot.x, pivot.y, event.getX(), event.getY()) / oldDistance,
                angle(pivot.x, pivot.y, event.getX(), event.getY()) - oldAngle);
    }

    /** Sets the current sticker to its matrix at the gesture's start, scaled and turned about the pivot. */
    private void scaleAndTurnCurrentSticker(float scale, float angle) {
        Matrix m = currentSticker.getMatrix();
        // Starting from downMatrix makes scale and angle the totals since the gesture began, not
        // steps since the last move.
        m.set(downMatrix);
        m.postScale(scale, scale, pivot.x, pivot.y);
        m.postRotate(angle, pivot.x, pivot.y);
        constrain(currentSticker);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only a non-zero size places pending stickers; later size changes leave placed stickers
        // where they are.
        if (w > 0 && h > 0) {
            for (Sticker s : unplaced) {
                place(s);
            }
            unplaced.clear();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children draw first, so stickers appear above them.
        super.dispatchDraw(canvas);
        for (Sticker s : stickers) {
            s.draw(canvas);
        }
        // A locked view still draws the stickers, only without outline and icons.
        if (locked || currentSticker == null) {
            return;
        }
        // The corners are left-top, right-top, left-bottom, right-bottom; the lines run LT, RT,
        // RB, LB, back to LT, so the outline follows a turned sticker.
        float[] p = currentSticker.getMappedBoundPoints();
        canvas.drawLine(p[0], p[1], p[2], p[3], borderPaint);
        canvas.drawLine(p[2], p[3], p[6], p[7], borderPaint);
        canvas.drawLine(p[6], p[7], p[4], p[5], borderPaint);
        canvas.drawLine(p[4], p[5], p[0], p[1], borderPaint);
        positionIcons(p);
        for (BitmapStickerIcon icon : icons) {
            icon.draw(canvas, iconPaint);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Icons are tested before stickers because an icon can lie partly outside its sticker; all
        // other downs go to the children.
        return !locked && ev.getActionMasked() == MotionEvent.ACTION_DOWN
                && (findIcon(ev.getX(), ev.getY()) != null || findSticker(ev.getX(), ev.getY()) != null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (locked) {
            return false;
        }
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A down on an icon keeps the current sticker even if another sticker lies under
                // the icon.
                currentIcon = findIcon(x, y);
                Sticker hit = currentIcon == null ? findSticker(x, y) : currentSticker;
                if (hit == null) {
                    mode = NONE;
                    // Returning false on the down means the rest of this gesture does not reach
                    // this view; the current sticker stays as it was.
                    return false;
                }
                currentSticker = hit;
                downX = x;
                downY = y;
                moved = false;
                downMatrix.set(hit.getMatrix());
                PointF c = hit.getMappedCenterPoint();
                pivot.set(c.x, c.y);
                // Distance and angle from the centre are the start values used by
                // zoomAndRotateCurrentSticker.
                oldDistance = distance(c.x, c.y, x, y);
                oldAngle = angle(c.x, c.y, x, y);
                if (currentIcon != null) {
                    mode = ICON;
                    if (currentIcon.getIconEvent() != null) {
                        currentIcon.getIconEvent().onActionDown(this, event);
                    }
                } else {
                    mode = DRAG;
                    // A double tap needs the same sticker and a down within the system double-tap
                    // timeout of the previous plain tap's up.
                    doubleTapCandidate = hit == lastTapSticker
                            && event.getEventTime() - lastTapUpTime <= ViewConfiguration.getDoubleTapTimeout();
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                // An icon gesture ignores extra fingers; otherwise the pinch takes over from the
                // drag, and the scale is measured against the first two fingers' spread.
                if (currentSticker != null && mode != ICON && event.getPointerCount() >= 2) {
                    mode = ZOOM_ROTATE;
                    moved = true;
                    downMatrix.set(currentSticker.getMatrix());
                    pivot.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
                    oldDistance = distance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                    oldAngle = angle(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mode == ICON) {
                    if (currentIcon.getIconEvent() != null) {
                        currentIcon.getIconEvent().onActionMove(this, event);
                    }
                } else if (mode == DRAG && currentSticker != null) {
                    // Below the slop the sticker does not move. Once past it, the sticker follows
                    // the whole offset from the down: with a 24 px slop and the finger 25 px away,
                    // it moves 25 px.
                    if (!moved && distance(downX, downY, x, y) < touchSlop) {
                        return true;
                    }
                    moved = true;
                    currentSticker.getMatrix().set(downMatrix);
                    currentSticker.getMatrix().postTranslate(x - downX, y - downY);
                    constrain(currentSticker);
                    invalidate();
                } else if (mode == ZOOM_ROTATE && currentSticker != null && event.getPointerCount() >= 2
                        && oldDistance > 0) {
                    // The scale is the current spread over the starting spread, e.g. 200 px
                    // growing to 300 px gives 1.5.
                    scaleAndTurnCurrentSticker(
                            distance(event.getX(0), event.getY(0), event.getX(1), event.getY(1)) / oldDistance,
                            angle(event.getX(0), event.getY(0), event.getX(1), event.getY(1)) - oldAngle);
                }
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                // With the mode back to NONE, the finger still down neither drags nor reports a
                // click or drag on up.
                if (mode == ZOOM_ROTATE) {
                    mode = NONE;
                    if (listener != null && currentSticker != null) {
                        listener.onStickerZoomFinished(currentSticker);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                // The icon's action runs on up wherever the finger is by then.
                if (mode == ICON && currentIcon.getIconEvent() != null) {
                    currentIcon.getIconEvent().onActionUp(this, event);
                } else if (mode == DRAG && currentSticker != null && listener != null) {
                    if (moved) {
                        listener.onStickerDragFinished(currentSticker);
                    } else if (doubleTapCandidate) {
                        listener.onStickerDoubleTapped(currentSticker);
                    } else {
                        listener.onStickerClicked(currentSticker);
                    }
                }
                // Only a plain tap is remembered; a finished double tap, drag, pinch or icon
                // gesture clears it, so a third quick tap is not a second double tap.
                if (mode == DRAG && !moved && !doubleTapCandidate) {
                    lastTapSticker = currentSticker;
                    lastTapUpTime = event.getEventTime();
                } else {
                    lastTapSticker = null;
                }
                mode = NONE;
                currentIcon = null;
                invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancel ends the gesture without listener calls or a redraw.
                mode = NONE;
                currentIcon = null;
                return true;
            default:
                return true;
        }
    }

    /** The topmost sticker under the point, or null. */
    private Sticker findSticker(float x, float y) {
        // Walking from the end finds the topmost sticker first.
        for (int i = stickers.size() - 1; i >= 0; i--) {
            if (stickers.get(i).contains(x, y)) {
                return stickers.get(i);
            }
        }
        return null;
    }

    private BitmapStickerIcon findIcon(float x, float y) {
        if (currentSticker == null) {
            return null;
        }
        // Icons are positioned from the current matrix here, since a hit test can run before the
        // next draw.
        positionIcons(currentSticker.getMappedBoundPoints());
        for (BitmapStickerIcon icon : icons) {
            if (icon.contains(x, y)) {
                return icon;
            }
        }
        return null;
    }

    /** Puts each icon on the corner its gravity names, as seen after any flip of the sticker. */
    private void positionIcons(float[] corners) {
        // Bit 0 swaps left and right, bit 1 swaps top and bottom, matching the gravity numbering.
        // Gravity 1 on a horizontally flipped sticker gives 1 ^ 1 = 0, the local left-top corner,
        // which the mirror shows at the right-top.
        int flip = (currentSticker.isFlippedHorizontally() ? 1 : 0) | (currentSticker.isFlippedVertically() ? 2 : 0);
        for (BitmapStickerIcon icon : icons) {
            // Clamping keeps the index inside the eight corner values.
            int g = Math.max(0, Math.min(3, icon.getGravity())) ^ flip;
            icon.x = corners[2 * g];
            icon.y = corners[2 * g + 1];
            icon.radius = iconRadius;
        }
    }

    /** Centres the sticker, scaled down if it is larger than the view. */
    private void place(Sticker s) {
        // Stickers are only scaled down, never up. A 600 x 200 sticker in a 1080 x 1920 view keeps
        // scale 1 and lands at (240, 860); a 2000 x 500 one gets scale 0.54.
        float scale = Math.min(1f, Math.min(getWidth() / (float) s.getWidth(), getHeight() / (float) s.getHeight()));
        Matrix m = s.getMatrix();
        m.reset();
        m.postScale(scale, scale);
        m.postTranslate((getWidth() - s.getWidth() * scale) / 2, (getHeight() - s.getHeight() * scale) / 2);
    }

    /** When constrained, shifts the sticker back inside the view (centred if it is bigger). */
    private void constrain(Sticker s) {
        if (!constrained || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        RectF r = s.getMappedBound();
        // Each axis of the turned sticker's bounding box is corrected on its own.
        s.getMatrix().postTranslate(shift(r.left, r.right, getWidth()), shift(r.top, r.bottom, getHeight()));
    }

    private static float shift(float lo, float hi, float max) {
        if (hi - lo > max) {
            // A box wider than the view is centred: lo -100, hi 1300, max 1080 gives -60, leaving
            // 160 px outside on each side.
            return (max - lo - hi) / 2;
        }
        // Otherwise the smallest shift brings back whichever edge left the view, or 0 if none did.
        return lo < 0 ? -lo : hi > max ? max - hi : 0;
    }

    private static float distance(float x1, float y1, float x2, float y2) {
        return (float) Math.hypot(x2 - x1, y2 - y1);
    }

    private static float angle(float x1, float y1, float x2, float y2) {
        // In degrees, from -180 to 180, with y pointing down so positive is clockwise on screen.
        // Crossing the left axis makes a difference jump by 360, which postRotate treats as the
        // same turn.
        return (float) Math.toDegrees(Math.atan2(y2 - y1, x2 - x1));
    }
}
