/*
 * Builds a dialog that the user cannot cancel and that spins its loading_spinner view without
 * stopping. The constructor creates and attaches the rotation, so the spinner turns as soon as the
 * dialog is shown.
 */
package ch.zvv.nachtzuschlag.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import ch.zvv.nachtzuschlag.R;

public class SpinnerPopUp extends Dialog {

    public SpinnerPopUp(Context context) {
        super(context, R.style.loading_dialog);
        setContentView(R.layout.loading_dialog);
        setCancelable(false);

        // Rotates around the view's own center (0.5 of its width and height). It ends at 359
        // because 0 and 360 degrees look the same, so the restart frame is not drawn twice.
        RotateAnimation spinnerAnimation = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        spinnerAnimation.setDuration(1000);
        spinnerAnimation.setRepeatCount(RotateAnimation.INFINITE);
        spinnerAnimation.setRepeatMode(RotateAnimation.RESTART);
        spinnerAnimation.setInterpolator(new LinearInterpolator());
        spinnerAnimation.reset();

        // findViewById only finds the spinner after setContentView has inflated the layout, so
        // this must stay after that call.
        View spinner = this.findViewById(R.id.loading_spinner);
        spinner.clearAnimation();
        spinner.setAnimation(spinnerAnimation);
    }
}
