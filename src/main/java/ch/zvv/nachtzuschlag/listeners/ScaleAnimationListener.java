package ch.zvv.nachtzuschlag.listeners;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import ch.zvv.nachtzuschlag.fragments.TabCouponDetailsFragment;

/**
 * Second half of the flip of a coupon's code area. When the collapsing animation of one of the
 * holder's two code layouts ends, that layout is hidden and the end layout opens out from the
 * middle of the display while it slides down by the given amount.
 */
public class ScaleAnimationListener implements Animation.AnimationListener {

	private final LinearLayout endLayout;
	private final int duration;
	private final int translateDeltaY;
	private final int displayWidth;
	private final TabCouponDetailsFragment.CouponHolder holder;

	public ScaleAnimationListener(LinearLayout endLayout, int duration, int translateDeltaY, int displayWidth,
			TabCouponDetailsFragment.CouponHolder holder) {
		this.endLayout = endLayout;
		this.duration = duration;
		this.translateDeltaY = translateDeltaY;
		this.displayWidth = displayWidth;
		this.holder = holder;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// The layout that collapsed is the holder's other code layout.
		LinearLayout startLayout = endLayout == holder.codeLayout ? holder.reverseCodeLayout : holder.codeLayout;
		if (startLayout != null) {
			startLayout.setVisibility(View.GONE);
		}
		endLayout.setVisibility(View.VISIBLE);

		AnimationSet set = new AnimationSet(true);
		set.addAnimation(new ScaleAnimation(0, 1, 1, 1, displayWidth / 2, 0));
		set.addAnimation(new TranslateAnimation(0, 0, -translateDeltaY, 0));
		set.setDuration(duration);
		endLayout.startAnimation(set);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
