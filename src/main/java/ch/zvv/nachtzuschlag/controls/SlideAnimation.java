/*
 * Animates the height of a LinearLayout between zero and initialHeight, opening when isOpen is
 * true and closing otherwise. Each frame writes the new height into the layout params and requests
 * a layout.
 */
package ch.zvv.nachtzuschlag.controls;

import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

public class SlideAnimation extends Animation {
    private boolean isOpen;
    private LinearLayout target;
    private int initialHeight;

    public SlideAnimation(boolean isOpen, LinearLayout target, int initialHeight) {
        this.isOpen = isOpen;
        this.target = target;
        this.initialHeight = initialHeight;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        int newHeight;
        if (isOpen) {
            // The int cast truncates the height; with initialHeight 200 and interpolatedTime 0.25,
            // opening gives 50 and closing gives 150.
            newHeight = (int) (initialHeight * interpolatedTime);
        } else {
            newHeight = (int) (initialHeight * (1 - interpolatedTime));
        }

        target.getLayoutParams().height = newHeight;
        target.requestLayout();
    }

    /**
     * Returning true tells the animation framework that the view's bounds change while the
     * animation runs.
     */
    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
