package ch.datatrans.payment.android;

import android.app.Dialog;
import android.content.Context;

/** 
 * Dialog without any extras except a back key press handler delegating the back key press to the associated {@link PaymentWebProcess}.
 * @see Dialog
 *
 */
class ProcessDialog extends Dialog {

    private final PaymentWebProcess processor;

    ProcessDialog(PaymentWebProcess process, Context context, int theme) {
        super(context, theme);
        processor = process;
    }    
    
    @Override
    public void onBackPressed() {
        processor.cancel();
    }
}
