package ch.datatrans.payment.android;

import android.content.Context;

/**
 * Provides the texts the library shows: the progress message and the network
 * error dialog.
 */
public interface IResourceProvider {

	String getNWIndicatorMessageText(Context context);

	String getNWErrorDialogTitleText(Context context);

	String getNWErrorDialogMessageText(Context context);

	String getNWErrorButtonRetryText(Context context);

	String getNWErrorButtonCancelText(Context context);
}
