package com.cyroria.Utilities;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

/**
 * Loading placeholder: an arc in the given colour spinning in the middle of the image view until
 * the picture arrives. It spins while the view shows it: the ImageView makes its drawable visible
 * when it is on screen and invisible when it is replaced or leaves the screen.
 */
public class CircularAnimatedDrawable extends Drawable implements Animatable {

	private Paint paint;
	private float angle;
	private ValueAnimator animator;

	/**
	 * The view is the one Picasso puts this placeholder in; it reaches the drawable through its
	 * callback, so the drawable keeps no reference to it.
	 */
	public CircularAnimatedDrawable(String colour, float strokeWidth, ImageView view) {
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(strokeWidth);
		paint.setColor(Color.parseColor(colour));

		// One turn from 0 to 360 degrees each second. The linear interpolator keeps the speed
		// even, and the animator repeats until stop cancels it.
		animator = ValueAnimator.ofFloat(0f, 360f);
		animator.setInterpolator(new LinearInterpolator());
		animator.setDuration(1000);
		animator.setRepeatCount(ValueAnimator.INFINITE);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// Each frame stores the angle that draw uses as the arc's start, then asks for a
				// redraw.
				angle = (Float) animation.getAnimatedValue();
				invalidateSelf();
			}
		});
	}

	@Override
	public void draw(Canvas canvas) {
		Rect bounds = getBounds();
		// The radius is a tenth of the shorter side. In a 400 x 300 view it is 30, so the circle
		// is 60 across.
		float radius = Math.min(bounds.width(), bounds.height()) / 10f;
		RectF oval = new RectF(bounds.exactCenterX() - radius, bounds.exactCenterY() - radius,
				bounds.exactCenterX() + radius, bounds.exactCenterY() + radius);
		// A 270 degree sweep leaves a quarter gap, which makes the turning visible. With useCenter
		// false only the stroke is drawn, not a wedge.
		canvas.drawArc(oval, angle, 270f, false, paint);
	}

	@Override
	public boolean setVisible(boolean visible, boolean restart) {
		boolean changed = super.setVisible(visible, restart);
		// Start or stop runs on every call, even when super reports no change.
		if (visible)
			start();
		else
			stop();
		return changed;
	}

	@Override
	public void start() {
		// The guard keeps repeated visible calls from restarting the spin at 0.
		if (!animator.isRunning())
			animator.start();
	}

	@Override
	public void stop() {
		animator.cancel();
	}

	@Override
	public boolean isRunning() {
		return animator.isRunning();
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		paint.setColorFilter(cf);
	}

	@Override
	public int getOpacity() {
		// Translucent because everything outside the arc is left unpainted.
		return PixelFormat.TRANSLUCENT;
	}
}
