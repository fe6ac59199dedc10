package se.ixdazo.android.adapter;

import android.view.animation.Animation;

/**
 * An AnimationListener with empty methods, so a caller overrides only the one it needs.
 */
public abstract class AnimationAdapter implements Animation.AnimationListener {

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
