package com.utils;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView whose picture is fitted into the view and can be zoomed with two fingers or a
 * double tap, up to setMaxZoom times the fitted size, and moved while zoomed (the floor plans).
 * It draws through its image matrix.
 */
public class ZoomImageView extends ImageView {

    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    /**
     * Zoom is relative to the fitted size: 1 is fitted, and maxZoom is the limit.
     */
    private float maxZoom = 3f;
    private float zoom = 1f;
    private float lastX, lastY;
    private int lastPointerCount;

    public ZoomImageView(Context context) {
        super(context);
        // Without MATRIX, the image matrix set below is not used for drawing.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The factor is the change since the last scale event, so it multiplies the
                // current zoom.
                zoomTo(zoom * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // A double tap zooms in to twice the fitted size, or back out to it.
                zoomTo(zoom > 1f ? 1f : Math.min(2f, maxZoom), e.getX(), e.getY());
                return true;
            }
        });
    }

    /**
     * Applies from the next zoom, and the current zoom is not clamped to it. A value below 1 holds
     * the picture at the fitted size.
     */
    public void setMaxZoom(float maxZoom) {
        this.maxZoom = maxZoom;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    /** Scales the picture to fit the view, centred, at zoom 1. */
    private void fitImage() {
        Drawable drawable = getDrawable();
        // matrix is still null if this runs from ImageView's constructor, before this class's
        // fields are set. A view not yet laid out has no size; onSizeChanged fits it later.
        if (matrix == null || drawable == null || getWidth() == 0 || getHeight() == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        // The smaller ratio fits the whole picture. For example, a 2000×2000 picture in a 1000×500
        // view gets 0.25, becomes 500×500 and is moved 250 right.
        float scale = Math.min((float) getWidth() / drawable.getIntrinsicWidth(),
                (float) getHeight() / drawable.getIntrinsicHeight());
        matrix.setScale(scale, scale);
        matrix.postTranslate((getWidth() - drawable.getIntrinsicWidth() * scale) / 2f,
                (getHeight() - drawable.getIntrinsicHeight() * scale) / 2f);
        // A new picture or a new size drops any zoom.
        zoom = 1f;
        setImageMatrix(matrix);
    }

    private void zoomTo(float newZoom, float focusX, float focusY) {
        // Clamped to 1..maxZoom, then applied as a ratio: going from 2 to 3 scales by 1.5 around
        // the focus.
        newZoom = Math.max(1f, Math.min(newZoom, maxZoom));
        float factor = newZoom / zoom;
        zoom = newZoom;
        matrix.postScale(factor, factor, focusX, focusY);
        keepInView();
    }

    /** Centres a picture smaller than the view and keeps a larger one from leaving gaps. */
    private void keepInView() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        matrix.mapRect(rect);
        // A picture narrower than the view is centred. A wider one has an inner edge pulled back:
        // a left edge at 100 moves by -100.
        float dx = rect.width() <= getWidth() ? (getWidth() - rect.width()) / 2f - rect.left
                : rect.left > 0 ? -rect.left : rect.right < getWidth() ? getWidth() - rect.right : 0;
        float dy = rect.height() <= getHeight() ? (getHeight() - rect.height()) / 2f - rect.top
                : rect.top > 0 ? -rect.top : rect.bottom < getHeight() ? getHeight() - rect.bottom : 0;
        matrix.postTranslate(dx, dy);
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);

        // The picture follows the centre of the fingers; it moves only while zoomed in.
        float x = 0, y = 0;
        int count = event.getPointerCount();
        for (int i = 0; i < count; i++) {
            x += event.getX(i) / count;
            y += event.getY(i) / count;
        }
        // Panning needs the same finger count as the last event, so the centre does not jump when
        // a finger lands. It is skipped during a pinch, which moves the picture itself.
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && count == lastPointerCount
                && zoom > 1f && !scaleDetector.isInProgress()) {
            matrix.postTranslate(x - lastX, y - lastY);
            keepInView();
        }
        lastX = x;
        lastY = y;
        // after a finger is lifted the next move only takes a new starting point
        lastPointerCount = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP ? 0 : count;

        // While zoomed, the pager must not take the drag for a page swipe.
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(zoom > 1f);
        }
        // Taking every event keeps the rest of the gesture coming to this view.
        return true;
    }
}
