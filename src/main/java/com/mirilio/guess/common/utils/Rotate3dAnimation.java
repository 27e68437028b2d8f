package com.mirilio.guess.common.utils;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns a view half a turn about the Y axis through (centerX, centerY). The view is edge-on at
 * interpolated time 0.5; the second half is drawn unmirrored so the new content reads normally.
 * Each frame's interpolated time goes to the InterpolatedTimeListener.
 */
public class Rotate3dAnimation extends Animation {

	public interface InterpolatedTimeListener {
		void interpolatedTime(float interpolatedTime);
	}

	private static final int DURATION = 800;

	private final float mCenterX;
	private final float mCenterY;
	private final boolean mReverse;
	private Camera mCamera;
	private InterpolatedTimeListener listener;

	/**
	 * @param reverse true turns the view the other way round
	 */
	public Rotate3dAnimation(float centerX, float centerY, boolean reverse) {
		mCenterX = centerX;
		mCenterY = centerY;
		mReverse = reverse;
		setDuration(DURATION);
	}

	public void setInterpolatedTimeListener(InterpolatedTimeListener listener) {
		this.listener = listener;
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		mCamera = new Camera();
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		if (listener != null) {
			listener.interpolatedTime(interpolatedTime);
		}
		float degrees = 180 * interpolatedTime;
		if (interpolatedTime > 0.5f) {
			degrees -= 180;
		}
		if (mReverse) {
			degrees = -degrees;
		}
		final Matrix matrix = t.getMatrix();
		mCamera.save();
		mCamera.rotateY(degrees);
		mCamera.getMatrix(matrix);
		mCamera.restore();
		matrix.preTranslate(-mCenterX, -mCenterY);
		matrix.postTranslate(mCenterX, mCenterY);
	}
}
