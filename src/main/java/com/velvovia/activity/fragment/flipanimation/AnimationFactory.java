package com.velvovia.activity.fragment.flipanimation;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ViewAnimator;

/**
 * Flips a ViewAnimator to its other child: the shown child narrows to its vertical centre line,
 * then the other one widens from it. The listener hears flipInComplete when the second half ends.
 */
public class AnimationFactory {

	static final long HALF_FLIP_DURATION = 250;

	static FlipCompleteListener flipCompleteListener;

	public enum FlipDirection {
		LEFT_RIGHT, RIGHT_LEFT
	}

	public interface FlipCompleteListener {
		void flipInComplete();
	}

	public static void setFlipCompleteListener(FlipCompleteListener listener) {
		flipCompleteListener = listener;
	}

	/**
	 * LEFT_RIGHT moves to the next child and RIGHT_LEFT to the previous one; with two children
	 * both show the other child.
	 */
	public static void flipTransition(ViewAnimator viewAnimator, FlipDirection direction) {
		Animation outAnimation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		outAnimation.setDuration(HALF_FLIP_DURATION);
		outAnimation.setInterpolator(new AccelerateInterpolator());

		Animation inAnimation = new ScaleAnimation(0.0f, 1.0f, 1.0f, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		inAnimation.setDuration(HALF_FLIP_DURATION);
		inAnimation.setStartOffset(HALF_FLIP_DURATION);
		inAnimation.setInterpolator(new DecelerateInterpolator());
		inAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (flipCompleteListener != null) {
					flipCompleteListener.flipInComplete();
				}
			}
		});

		viewAnimator.setOutAnimation(outAnimation);
		viewAnimator.setInAnimation(inAnimation);
		// Without this the first change of child would skip the animations, and so the listener.
		viewAnimator.setAnimateFirstView(true);
		if (direction == FlipDirection.LEFT_RIGHT) {
			viewAnimator.showNext();
		} else {
			viewAnimator.showPrevious();
		}
	}

}
