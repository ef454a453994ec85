package ch.datatrans.payment.android;

import android.app.Dialog;
import android.content.Context;

/** 
 * Dialog delegating the back key press to the associated {@link PaymentWebProcess}.
 * @see Dialog
 *
 */
class PaymentMethodDialog extends Dialog {

    private final PaymentWebProcess processor;

    PaymentMethodDialog(PaymentWebProcess process, Context context, int theme) {
        super(context, theme);
        processor = process;
    }    
    
    @Override
    public void onBackPressed() {
        processor.cancel();
    }
}
