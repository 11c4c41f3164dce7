/*
 * Shows an image that, once enable() has been called, can be pinched to zoom, dragged and
 * double-tapped, all by driving one Matrix applied through ScaleType.MATRIX. Touch events feed a
 * ScaleGestureDetector and a GestureDetector, whose callbacks either call zoom() or translate the
 * matrix. Both paths then go through fixBounds(), which centres or clamps the mapped image and
 * applies the matrix. The field scale tracks zoom relative to the fitted size and is reset to 1 by
 * fitCenter(), which runs on enable, on a new drawable and on a size change; before enable() the
 * view acts as a plain ImageView.
 */
package com.torleren.eksp.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可缩放的图片：enable() 后双指缩放、拖动、双击放大/还原
 */
public class PhotoView extends ImageView {

	private static final float MAX_SCALE = 4f;

	private boolean zoomEnabled = false;
	/**
	 * Zoom relative to the fit-centre layout: 1 means fitted, and zoom() keeps it between 1 and
	 * MAX_SCALE.
	 */
	private float scale = 1f;
	private Matrix matrix = new Matrix();
	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// The distances are the previous minus the current finger position, so they are
				// negated to move the image with the finger.
				matrix.postTranslate(-distanceX, -distanceY);
				fixBounds();
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// Any zoom above fitted returns to fit; at fitted size a double tap doubles the
				// size around the tap point.
				if (scale > 1f) {
					fitCenter();
				} else {
					zoom(2f, e.getX(), e.getY());
				}
				return true;
			}
		});
	}

	/** 打开缩放功能 */
	public void enable() {
		zoomEnabled = true;
		setScaleType(ScaleType.MATRIX);
		fitCenter();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		if (zoomEnabled) {
			fitCenter();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (zoomEnabled) {
			fitCenter();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!zoomEnabled) {
			return super.onTouchEvent(event);
		}
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		// Returning true keeps the rest of the gesture coming here even when neither detector used
		// this event.
		return true;
	}

	/** 图片完整居中显示 */
	private void fitCenter() {
		Drawable drawable = getDrawable();
		// Without a drawable, a laid-out width or a positive intrinsic width the fit cannot be
		// computed, so nothing changes until a later call such as onSizeChanged().
		if (drawable == null || getWidth() == 0 || drawable.getIntrinsicWidth() <= 0) {
			return;
		}
		float dw = drawable.getIntrinsicWidth();
		float dh = drawable.getIntrinsicHeight();
		// Example: a 1000x500 image in a 500x500 view gives min(0.5, 1.0) = 0.5, so it is drawn
		// 500x250 and moved down by (500 - 250) / 2 = 125.
		float fit = Math.min(getWidth() / dw, getHeight() / dh);
		matrix.setScale(fit, fit);
		matrix.postTranslate((getWidth() - dw * fit) / 2, (getHeight() - dh * fit) / 2);
		scale = 1f;
		setImageMatrix(matrix);
	}

	private void zoom(float factor, float focusX, float focusY) {
		// The target is clamped to [1, MAX_SCALE] and the factor recomputed as the one actually
		// applied: at scale 3 a factor of 2 gives target 4 and an applied factor of 4/3.
		float target = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
		factor = target / scale;
		scale = target;
		matrix.postScale(factor, factor, focusX, focusY);
		fixBounds();
	}

	/** 图片小于控件时居中，大于控件时不露出空白 */
	private void fixBounds() {
		Drawable drawable = getDrawable();
		if (drawable == null) {
			return;
		}
		// The drawable's bounds mapped through the matrix give where the image lands on screen,
		// which offset() then corrects on each axis.
		RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		matrix.mapRect(rect);
		matrix.postTranslate(offset(rect.left, rect.right, getWidth()), offset(rect.top, rect.bottom, getHeight()));
		setImageMatrix(matrix);
	}

	private static float offset(float start, float end, float size) {
		// An image no larger than the view is centred: a span of 300 starting at 50 in a 500 view
		// moves by (500 - 300) / 2 - 50 = 50. A larger one is pulled back so no gap shows at
		// either edge, or left alone.
		if (end - start <= size) {
			return (size - (end - start)) / 2 - start;
		}
		if (start > 0) {
			return -start;
		}
		if (end < size) {
			return size - end;
		}
		return 0;
	}
}
