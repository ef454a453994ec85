package ch.zvv.nachtzuschlag.listeners;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

/**
 * Shows the pressed state on the background of the touched view's parent while the finger is
 * down. It returns false, so the view's own click handling still runs.
 */
public class ShineParentBackgroundTouchListener implements View.OnTouchListener {

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		ViewParent parent = v.getParent();
		if (parent instanceof View) {
			View parentView = (View) parent;
			Drawable background = parentView.getBackground();
			if (background != null) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					background.setState(new int[] { android.R.attr.state_pressed });
					background.invalidateSelf();
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					background.setState(parentView.getDrawableState());
					background.invalidateSelf();
					break;
				default:
					break;
				}
			}
		}
		return false;
	}
}
