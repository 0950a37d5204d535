/*
 * Displays a drawable through a single Matrix that pinch, drag and double-tap gestures edit in
 * place, and tracks the zoom level in scale, kept between 1 and MAX_SCALE. Every touch goes to
 * both a ScaleGestureDetector and a GestureDetector. Pinch and double-tap zoom go through zoomBy,
 * dragging translates the matrix directly, and fit resets to a centered fit whenever the drawable
 * or the view size changes. A confirmed single tap inside the displayed image reports the tap
 * position as fractions of the image's shown width and height.
 */
package com.ixvinor.widgets.imageview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * 可缩放的图片：双指缩放、拖动、双击放大或还原；单击时报告点在图片上的相对位置（0~1）。
 */
public class ZoomImageView extends ImageView {
    public interface OnPhotoTapListener {
        void onPhotoTap(View view, float x, float y);
    }

    private static final float MAX_SCALE = 4f;
    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    /**
     * Zoom relative to the fitted size, where 1 means fitted; zoomBy uses it to turn a requested
     * absolute zoom into the relative factor that postScale needs.
     */
    private float scale = 1f;
    private OnPhotoTapListener photoTapListener;

    public ZoomImageView(Context context) {
        this(context, null);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // The detector reports distance as the previous position minus the current one, so
                // negating it moves the image with the finger.
                matrix.postTranslate(-dx, -dy);
                setImageMatrix(matrix);
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Double-tap toggles between states: any zoom above the fit resets, otherwise the
                // image doubles about the tap point (scale 1 becomes 2).
                if (scale > 1f) {
                    fit();
                } else {
                    zoomBy(2f, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                RectF rect = imageRect();
                if (photoTapListener != null && rect != null && rect.contains(e.getX(), e.getY())) {
                    // For example, if the image is shown at left 100 with width 400, a tap at
                    // x=300 reports (300-100)/400 = 0.5.
                    photoTapListener.onPhotoTap(ZoomImageView.this,
                            (e.getX() - rect.left) / rect.width(), (e.getY() - rect.top) / rect.height());
                }
                return true;
            }
        });
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        this.photoTapListener = listener;
    }

    private void zoomBy(float factor, float x, float y) {
        // Clamp the absolute zoom, then apply only the ratio. At scale 3 with factor 2, target is
        // min(4, 6) = 4, so the matrix is post-scaled by 4/3 about the focus point and scale
        // becomes 4.
        float target = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
        matrix.postScale(target / scale, target / scale, x, y);
        scale = target;
        setImageMatrix(matrix);
    }

    private RectF imageRect() {
        Drawable d = getDrawable();
        if (d == null) {
            return null;
        }
        // Maps the intrinsic bounds through the current image matrix to get the rectangle on
        // screen.
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        getImageMatrix().mapRect(rect);
        return rect;
    }

    /** 图片换了或尺寸变了：居中放入视图，比例还原。 */
    private void fit() {
        Drawable d = getDrawable();
        // Returns early before layout, when the width is still 0, and for drawables with no
        // intrinsic size, which report -1. When the superclass constructor sets an image, this
        // early return is what happens, and onSizeChanged does the fit later.
        if (d == null || getWidth() == 0 || d.getIntrinsicWidth() <= 0) {
            return;
        }
        // CENTER scales uniformly until the image fits inside the view, then centers it, replacing
        // any earlier pan and zoom.
        matrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        scale = 1f;
        setImageMatrix(matrix);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fit();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Returning true claims the gesture, so this view keeps receiving the rest of its events.
        return true;
    }
}
