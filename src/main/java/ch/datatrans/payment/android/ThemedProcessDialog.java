package ch.datatrans.payment.android;

import android.app.Dialog;
import android.content.Context;

/** 
 * Dialog delegating the back key press to the associated {@link PaymentWebProcess}.
 * @see Dialog
 *
 */
class ThemedProcessDialog extends Dialog {

    private final PaymentWebProcess processor;

    @Override public void onBackPressed() {
      processor.cancel();
    }

    ThemedProcessDialog(PaymentWebProcess process, Context context, int theme) {
        super(context, theme);
        processor = process;
    }    
}
