// Stand-in for the old ShowcaseView's anim.AnimationUtils: fades a view in or out with an
// android.animation.ObjectAnimator on its alpha. Nothing runs until start() is called.
package com.github.espiandev.showcaseview.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;

public class AnimationUtils {
	private static final int DEFAULT_DURATION = 300;

	public interface AnimationStartListener {
		void onAnimationStart();
	}

	public interface AnimationEndListener {
		void onAnimationEnd();
	}

	private AnimationUtils() {
	}

	/** From transparent to opaque; the listener may be null. */
	public static ObjectAnimator createFadeInAnimation(View view, final AnimationStartListener listener) {
		ObjectAnimator fadeIn = ObjectAnimator.ofFloat(view, View.ALPHA, 0f, 1f);
		fadeIn.setDuration(DEFAULT_DURATION);
		if (listener != null) {
			fadeIn.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationStart(Animator animation) {
					listener.onAnimationStart();
				}
			});
		}
		return fadeIn;
	}

	public static ObjectAnimator createFadeOutAnimation(View view, AnimationEndListener listener) {
		return createFadeOutAnimation(view, DEFAULT_DURATION, listener);
	}

	/** From the view's present alpha to transparent; the listener may be null. */
	public static ObjectAnimator createFadeOutAnimation(View view, int duration,
			final AnimationEndListener listener) {
		ObjectAnimator fadeOut = ObjectAnimator.ofFloat(view, View.ALPHA, 0f);
		fadeOut.setDuration(duration);
		if (listener != null) {
			fadeOut.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					listener.onAnimationEnd();
				}
			});
		}
		return fadeOut;
	}
}
