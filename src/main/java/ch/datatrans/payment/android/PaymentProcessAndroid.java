package ch.datatrans.payment.android;

import android.content.Context;
import android.view.ViewGroup;

import ch.datatrans.payment.AliasPaymentMethod;
import ch.datatrans.payment.AliasRequest;
import ch.datatrans.payment.Payment;
import ch.datatrans.payment.PaymentMethod;
import ch.datatrans.payment.PaymentOptions;
import ch.datatrans.payment.PaymentProcessState;
import ch.datatrans.payment.ProcessListener;

import java.util.concurrent.CopyOnWriteArrayList;

public final class PaymentProcessAndroid {
    public static boolean controlFlag;

    private PaymentWebProcess process;
    private CopyOnWriteArrayList<IPaymentProcessStateListener> stateListeners = new CopyOnWriteArrayList<IPaymentProcessStateListener>();

    private ProcessListener listener = new StateListenerNotifier(this);

    private static final String nullListenerMessage = decode("");

    /** Reverses the character masking of an obfuscated string constant. */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 15;
                    break;
                case 1:
                    mask = 88;
                    break;
                case 2:
                    mask = 103;
                    break;
                case 3:
                    mask = 25;
                    break;
                default:
                    mask = 108;
                    break;
            }
            chars[i] = (char) (mask ^ chars[i]);
        }
        return new String(chars).intern();
    }

    /**
     * Use context e.g. for dialog display
     * 
     * @param context
     *            display dialogs in this context, i.e. current activity
     * @param payment
     *            payment credentials and options
     * @throws IllegalArgumentException
     *             if any illegal arguments are provided
     */
    public PaymentProcessAndroid(IResourceProvider provider, Context context, Payment payment) throws IllegalArgumentException {
        process = new PaymentWebProcess(provider, context, payment);
        process.addListener(listener);
    }
    /**
     * Use context e.g. for dialog display
     * 
     * @param context
     *            display dialogs in this context, i.e. current activity
     * @param payment
     *            payment credentials and options
     * @throws IllegalArgumentException
     *             if any illegal arguments are provided
     */
    public PaymentProcessAndroid(IResourceProvider provider, Context context, Payment payment, PaymentMethod paymentMethod)
            throws IllegalArgumentException {
        process = new PaymentWebProcess(provider, context, payment, paymentMethod);
        process.addListener(listener);
    }

    /**
     * Use view group for displaying the payment page view inline
     * 
     * @param view
     *            display payment page web view in this view group, i.e. layout e.g. {@link android.widget.FrameLayout}
     * @param payment
     *            payment credentials and options
     * @param paymentMethod
     *            specify the payment method
     * @throws IllegalArgumentException
     *             if any illegal arguments are provided
     */
    public PaymentProcessAndroid(IResourceProvider provider, ViewGroup view, Payment payment, PaymentMethod paymentMethod)
            throws IllegalArgumentException {
        process = new PaymentWebProcess(provider, view, payment, paymentMethod);
        process.addListener(listener);
    }

    /**
     * Use context e.g. for dialog display
     * 
     * @param context
     *            display dialogs in this context, i.e. current activity
     * @param alias
     *            alias request credentials and options
     * @throws IllegalArgumentException
     *             if any illegal arguments are provided
     */
    public PaymentProcessAndroid(IResourceProvider provider, Context context, AliasRequest alias) throws IllegalArgumentException {
        process = new PaymentWebProcess(provider, context, alias);
        process.addListener(listener);
    }

    /**
     * Registers an {@link IPaymentProcessStateListener} to receive payment process state change events.
     * 
     * @param listener
     *            a non null payment process state listener
     * @throws IllegalArgumentException
     *             if a <code>null</code> argument is given
     */
    public void addStateListener(IPaymentProcessStateListener listener) throws IllegalArgumentException {
        if (null == listener)
            throw new IllegalArgumentException(nullListenerMessage);
        stateListeners.add(listener);
    }

    /**
     * Removes a payment process state listener.
     * 
     * @param listener
     *            a payment process state listener
     */
    public void removeStateListener(IPaymentProcessStateListener listener) {
        stateListeners.remove(listener);
    }

    /** Starts the payment process. */
    public void start() throws IllegalStateException {
        process.start();
    }

    /** Cancels the payment process. */
    public void cancel() throws IllegalStateException {
        if (process.getState() == PaymentProcessState.IN_COMPLETION) {
            process.notifyDone();
            if (!controlFlag)
                return;
        }
        process.cancel();
    }

    /**
     * Enables or disables manual completion. With manual completion the caller completes the process with {@link #complete()} or
     * {@link #cancel()}.
     * 
     * @param enable
     *            <code>true</code> to enable manual completion
     */
    public void setManualCompletionEnabled(boolean enable) throws IllegalStateException {
        process.setValidateOnly(enable);
    }

    /**
     * Enables or disables the test environment.
     * 
     * @param enable
     *            <code>true</code> to use the test environment or <code>false</code> to use the production environment
     */
    public void setTestingEnabled(boolean enable) {
        process.setTestMode(enable);
    }

    /** 
     * Completes a manually completed payment process.
     * @throws IllegalStateException if the process cannot be completed
     */
    public void complete() throws IllegalStateException {
        process.complete();
    }
    
    /**
     * Gets the exception of the payment process.
     * 
     * @return an exception
     * @throws IllegalStateException if no exception can be provided in the current state
     */
    public Exception getException() throws IllegalStateException {
        return process.getError();
    }

    /**
     * Gets the alias payment method.
     * 
     * @return an alias {@link AliasPaymentMethod}
     * 
     * @throws IllegalStateException
     *             if no alias can be provided in the current state
     */
    public AliasPaymentMethod getAliasPaymentMethod() throws IllegalStateException {
        return process.getAlias();
    }

    /**
     * Gets the payment options.
     * 
     * @return a {@link PaymentOptions} object
     */
    public PaymentOptions getPaymentOptions() {
        return process.getPaymentOptions();
    }

    /**
     * Gets the current payment process state.
     * 
     * @return a {@link PaymentProcessState}
     */
    public PaymentProcessState getState() {
        return process.getState();
    }
    
    static CopyOnWriteArrayList<IPaymentProcessStateListener> getStateListeners(PaymentProcessAndroid android) {
      return android.stateListeners;
    }
}
