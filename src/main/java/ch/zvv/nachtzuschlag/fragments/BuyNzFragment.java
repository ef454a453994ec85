/*
 * Displays one night supplement product with its price and optional coupon, and runs its purchase
 * through NetService requests whose replies return to netHandler, dispatched on the resp_id each
 * request puts in its intent. A button click takes either the coupon path straight to the
 * Datatrans request, or buyTicket, which checks the payment method and pin before orderTicket
 * picks Datatrans or easyPay. A successful Datatrans reply sends a confirm request; easyPay step 1
 * opens EasypayWebActivity, onActivityResult sends step 2, and its success also sends the confirm
 * request. A successful confirm stores orderedTicket through dao and replaces the current fragment
 * with a TicketDetailFragment, so orderedTicket carries the ticket across two round trips.
 */
package ch.zvv.nachtzuschlag.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcelable;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import ch.zvv.nachtzuschlag.MobileCouponModule;
import ch.zvv.nachtzuschlag.Preferences;
import ch.zvv.nachtzuschlag.R;
import ch.zvv.nachtzuschlag.activities.BaseAccountInformationActivity;
import ch.zvv.nachtzuschlag.activities.EasypayWebActivity;
import ch.zvv.nachtzuschlag.activities.MainActivity;
import ch.zvv.nachtzuschlag.services.AsyncTaskParams;
import ch.zvv.nachtzuschlag.services.GetCouponsListAsyncTask;
import ch.zvv.nachtzuschlag.services.NetService;
import ch.zvv.nachtzuschlag.utils.DatabaseHelper;
import ch.zvv.nachtzuschlag.webservice.beans.ConfirmNightSupplementBookedRequest;
import ch.zvv.nachtzuschlag.webservice.beans.MobileInternetBillingRequest;
import ch.zvv.nachtzuschlag.webservice.beans.MobileInternetBillingStep1Response;
import ch.zvv.nachtzuschlag.webservice.beans.ProductInfo;
import ch.zvv.nachtzuschlag.webservice.beans.RequestNightSupplementRequest;
import ch.zvv.nachtzuschlag.webservice.beans.RequestNightSupplementResponse;
import ch.zvv.nachtzuschlag.webservice.beans.ServerException;
import ch.zvv.nachtzuschlag.webservice.beans.Ticket;
import ch.zvv.nachtzuschlag.webservice.enums.ConfirmNightSupplementResponseStatus;
import ch.zvv.nachtzuschlag.webservice.enums.PaymentMethod;
import ch.zvv.nachtzuschlag.webservice.enums.RequestNightSupplementResponseStatus;
import ch.zvv.nachtzuschlag.webservice.enums.SaveDataTransDataResponse;
import ch.zvv.nachtzuschlag.widget.SpinnerPopUp;

import com.miravel.api.util.StringUtils;
import com.flurry.android.FlurryAgent;

/**
 * Shows the options for buying a night supplement. <br/>
 * <code>getArguments</code> retrieves
 * <ul>
 * <li>productInfo</li>
 * <li>canBuy</li>
 * <li>couponNumber</li>
 * <li>couponText</li>
 * <li>couponNewPrice<li>
 * </ul>
 */
public class BuyNzFragment extends DefaultSherlockFragment {
	/**
	 * Opened in onCreateView and closed in onDestroy; used here only to store the ticket once the
	 * server confirms it.
	 */
	private DatabaseHelper dao;
	/**
	 * The one spinner on screen; showLoadingSpinner dismisses any earlier one before creating a
	 * new one, and every reply hides it first.
	 */
	private Dialog loadingDialog;
	/**
	 * Set when a request reply reports Success and read by the later CONFIRM_TICKET reply to store
	 * and show the ticket.
	 */
	private Ticket orderedTicket;
	private View view;
	/**
	 * Copied from the "canBuy" argument in onCreateView and checked at click time; false blocks
	 * any request and shows a toast instead.
	 */
	private boolean canBuy = false;

	/**
	 * Passed in every NetService intent as "response_handler"; msg.what is the "resp_id" of the
	 * request that produced the reply, and the "response" parcelable has the type implied by its
	 * "response_class".
	 */
	private Messenger netHandler = new Messenger(new Handler() {

		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {
			// A reply that arrives after the fragment has left its activity has no screen to use.
			if (getActivity() == null)
				return;
			Object response;
			Preferences preferences = MobileCouponModule.getInstance()
					.getPreferences();
			// Runs before dispatch, so the spinner closes on error replies too; the Success cases
			// then open a fresh spinner for their follow-up request.
			hideLoadingSpinner();
			ServerException exception = (ServerException) msg.getData()
					.getSerializable("error");

			// A missing exception, or one without a name, counts as success; only then is the
			// reply dispatched.
			if (exception == null || exception.getName() == null) {
				// The coupon list is refreshed after every reply without a server error, whatever
				// its resp_id, before the switch runs.
				new GetCouponsListAsyncTask()
						.execute(new AsyncTaskParams(getActivity()));

				switch (msg.what) {
				/**
				 * RequestNightSupplement call from ordering of a ticket.
				 * 
				 * @param RequestNightSupplementResponse
				 *            : Handles the status (Success, Error,
				 *            PaymentFailed).
				 */
				case TicketDetailFragment.ORDER_TICKET_DATATRANS:
					// Cast to RequestNightSupplementResponse because orderTicketDatatrans sent
					// that class as "response_class".
					response = msg.getData()
							.getParcelable("response");

					switch (((RequestNightSupplementResponse) response)
							.getStatus()) {

					// The ticket id from this reply is sent back in the confirm request, and the
					// ticket itself waits in orderedTicket until the confirm reply arrives.
					case Success:
						orderedTicket = ((RequestNightSupplementResponse) response)
								.getTicket();

						// The spinner was hidden at the top of handleMessage, so a new one covers
						// the confirm round trip.
						showLoadingSpinner();

						Intent serviceIntentConfirm = new Intent(
								getActivity(), NetService.class);

						ConfirmNightSupplementBookedRequest confirmSupplementBooked = new ConfirmNightSupplementBookedRequest(
								preferences.getServiceID(),
								preferences.getVersion(),
								preferences.getPhone(),
								preferences.getAuthGuid(), orderedTicket
										.getTicketId().toString(),
								preferences.getAppToken());

						serviceIntentConfirm.putExtra("request_data",
								confirmSupplementBooked);
						serviceIntentConfirm.putExtra("request_type",
								"ConfirmNightSupplementReceived");
						// Passing an enum constant as "response_class" makes the reply at
						// CONFIRM_TICKET a ConfirmNightSupplementResponseStatus value, which that
						// case casts and switches on.
						serviceIntentConfirm.putExtra("response_class",
								(Parcelable) ConfirmNightSupplementResponseStatus.Error);
						// The confirmation reply is routed back to the CONFIRM_TICKET case of this handler. The
						// direct purchase path and easyPay step 2 both end there.
						serviceIntentConfirm.putExtra("resp_id", TicketDetailFragment.CONFIRM_TICKET);
						serviceIntentConfirm.putExtra("response_handler",
								netHandler);

						getActivity()
								.startService(serviceIntentConfirm);
						break;

					case Error:
						// The toast text is whatever the response's toString returns.
						Toast.makeText(getActivity(),
								((RequestNightSupplementResponse) response)
										.toString(), Toast.LENGTH_LONG).show();
						break;

					case PaymentFailed:
						Toast.makeText(getActivity(),
								getString(R.string.err_payment_failed),
								Toast.LENGTH_LONG).show();
						break;

					}

					break;

				/**
				 * ConfirmNightSupplementBooked call from ordering of a ticket.
				 * 
				 * @param ConfirmNightSupplementResponseStatus
				 */
				case TicketDetailFragment.CONFIRM_TICKET:
					response = msg
							.getData().getParcelable("response");

					// Statuses other than Success and Error fall through with no feedback to the
					// user.
					switch ((ConfirmNightSupplementResponseStatus) response) {

					case Success:
						// The ticket is saved locally before the detail screen is shown, so it is
						// stored even if the transaction below does not complete.
						dao.storeTicket(orderedTicket);
						TicketDetailFragment ticketDetailFragment = new TicketDetailFragment();
						ticketDetailFragment.setTicket(orderedTicket);

						FragmentTransaction transaction = getActivity()
								.getSupportFragmentManager()
								.beginTransaction();

						transaction.setCustomAnimations(R.anim.enter,
								R.anim.exit);

						// The container id comes from MainActivity, and the new fragment is then
						// recorded in its own stack and current-id tracking alongside the fragment
						// manager.
						transaction.replace(((MainActivity) getActivity())
								.getCurrentFragmentId(), ticketDetailFragment,
								null).commit();

						((MainActivity) getActivity())
								.addFragmentToStack(ticketDetailFragment);
						((MainActivity) getActivity())
								.setCurrentFragmentId(ticketDetailFragment
										.getId());
						break;

					case Error:
						String errMsg = getActivity()
								.getString(R.string.error_confirm_ticket);
						Toast.makeText(getActivity(), errMsg,
								Toast.LENGTH_LONG).show();

						break;
					}

					break;

				/**
				 * RequestNightSupplementMobileInternetBillingStep1 call from
				 * ordering with easyPay.
				 * 
				 * @param MobileInternetBillingStep1Response
				 *            : Handles status code.
				 */
				case BaseAccountInformationActivity.MOBILE_INTERNET_BILLING_STEP1:
					// Cast follows the MobileInternetBillingStep1Response passed as
					// "response_class" in orderTicketEasypay.
					MobileInternetBillingStep1Response billingResponse1 = (MobileInternetBillingStep1Response) msg
							.getData().getParcelable("response");

					// The int status is compared with the status code of
					// SaveDataTransDataResponse.Success; any other code shows the easyPay error
					// toast.
					if (billingResponse1.getStatus() == SaveDataTransDataResponse.Success
							.getStatus()) {
						Intent intent = new Intent(getActivity(),
								EasypayWebActivity.class);
						intent.putExtra("paymentURL",
								billingResponse1.getPaymentURL());
						intent.putExtra("returnURL",
								billingResponse1.getReturnURL());

						// Request code 0 is the value onActivityResult checks before sending
						// billing step 2.
						startActivityForResult(intent, 0);

					} else {
						String errMsg = getString(R.string.send_easypay_data_error);
						Toast.makeText(getActivity(), errMsg,
								Toast.LENGTH_LONG).show();

					}

					break;

				/**
				 * RequestNightSupplementMobileInternetBillingStep2 call from
				 * ordering with easyPay.
				 * 
				 * @param RequestNightSupplementResponse
				 *            : Handles the status (Success, Error,
				 *            PaymentFailed)
				 */
				case BaseAccountInformationActivity.MOBILE_INTERNET_BILLING_STEP2:
					// Step 2 answers with the same response type as the Datatrans request, and its
					// cases repeat that handling, including the confirm request.
					RequestNightSupplementResponse billingResponse2 = msg
							.getData().getParcelable("response");

					switch (billingResponse2.getStatus()) {

					case Success:
						orderedTicket = billingResponse2.getTicket();

						showLoadingSpinner();

						Intent serviceIntentConfirm = new Intent(
								getActivity(), NetService.class);

						ConfirmNightSupplementBookedRequest confirmSupplementBooked = new ConfirmNightSupplementBookedRequest(
								preferences.getServiceID(),
								preferences.getVersion(),
								preferences.getPhone(),
								preferences.getAuthGuid(), orderedTicket
										.getTicketId().toString(),
								preferences.getAppToken());

						serviceIntentConfirm.putExtra("request_data",
								confirmSupplementBooked);
						serviceIntentConfirm.putExtra("request_type",
								"ConfirmNightSupplementReceived");
						serviceIntentConfirm.putExtra("response_class",
								(Parcelable) ConfirmNightSupplementResponseStatus.Error);
						serviceIntentConfirm.putExtra("resp_id", TicketDetailFragment.CONFIRM_TICKET);
						serviceIntentConfirm.putExtra("response_handler",
								netHandler);

						getActivity().startService(serviceIntentConfirm);
						break;

					case Error:
						Toast.makeText(
								getActivity(),
								billingResponse2
										.toString(), Toast.LENGTH_LONG).show();
						break;

					case PaymentFailed:
						Toast.makeText(getActivity(),
								getString(R.string.err_payment_failed),
								Toast.LENGTH_LONG).show();
						break;

					}
				}
			} else {
				// On a server error only its details are shown; no case runs and the coupon list
				// is not refreshed.
				Toast.makeText(getActivity(), exception.getDetails(),
						Toast.LENGTH_LONG).show();
			}
		}
	});

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.buy_nz, container, false);
		dao = new DatabaseHelper(getActivity());

		// The "productInfo" argument is dereferenced below without a check, so callers must supply
		// it.
		final ProductInfo productInfo = getArguments().getParcelable(
				"productInfo");

		final String couponNumber = getArguments().getString("couponNumber");
		final String couponTextStr = getArguments().getString("couponText");
		// Coupon mode depends only on whether "couponNumber" is present; "couponText" and
		// "couponNewPrice" may still be null.
		final boolean buyWithCoupon = (couponNumber != null);
		final String couponNewPrice = getArguments().getString("couponNewPrice");
		
		TextView productName = (TextView) view.findViewById(R.id.product_name);
		TextView productDescription = (TextView) view
				.findViewById(R.id.product_description);
		TextView couponCode = (TextView) view.findViewById(R.id.coupon_code);
		TextView couponText = (TextView) view.findViewById(R.id.coupon_text);
		TextView price = (TextView) view.findViewById(R.id.price);

		productName.setText(productInfo.getName());
		productDescription.setText(productInfo.getDescription());
		
		double priceValue;
		// A non-empty coupon price replaces the product price for display only: "2.5" shows as
		// 2.50, while a null price with a product price of 5.0 shows 5. A value Double.parseDouble
		// cannot read throws NumberFormatException here.
		if (!StringUtils.isEmpty(couponNewPrice)) {
			priceValue = Double.parseDouble(couponNewPrice);
		} else {
			priceValue = productInfo.getPrice();
		}
		
		price.setText(String.format(getString(R.string.ticket_checkout_total_price),
				formatForOutput(priceValue)));

		canBuy = getArguments().getBoolean("canBuy");

		Button redeemBtn = (Button) view.findViewById(R.id.redeem_btn);
		// Without a coupon the button reads "buy" and only the two caption views are hidden.
		if (buyWithCoupon) {
			couponCode.setText(couponNumber);
			couponText.setText(couponTextStr);
		} else {
			redeemBtn.setText(R.string.buy);
			view.findViewById(R.id.coupon_caption).setVisibility(View.GONE);
			view.findViewById(R.id.code_caption).setVisibility(View.GONE);
		}

		redeemBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FlurryAgent
						.logEvent("Ticket Tab: Buy Ticket: Buy Night Supplement clicked");

				if (canBuy) {
					// Coupon redemption goes straight to the Datatrans request, without the
					// payment method and pin checks in buyTicket.
					if (buyWithCoupon)
						orderTicketDatatrans(couponNumber);
					else
						buyTicket(productInfo.getPrice(), couponNumber);
				} else {
					Toast.makeText(getActivity(),
							getString(R.string.no_night_network_active),
							Toast.LENGTH_LONG).show();
				}
			}
		});

		return view;
	}

	/**
	 * Prompts the user to confirm buying the ticket.<br/>
	 * If a payment method was set <strong>and</strong> a pin is required
	 * ("ticketPrice" != 0.0 and askForPin) the user is prompted to enter the
	 * pin.
	 * 
	 * @param ticketPrice
	 */
	public void buyTicket(final Double ticketPrice, final String couponNumber) {
		final Preferences preferences = MobileCouponModule.getInstance()
				.getPreferences();
		// The payment method is read at click time, so a change made in the settings applies to
		// the next purchase.
		final PaymentMethod paymentMethod = preferences.getPaymentMethod();

		// With no method set, or the None status, a notice asks the user to pick a provider and no
		// request is sent.
		if (paymentMethod == null
				|| (paymentMethod.getStatus() == PaymentMethod.None.getStatus())) {
			String message = getActivity().getString(
					R.string.select_payment_provider);
			showNotificationDialog(message);
		} else {
			// A pin is asked only for a non-zero price when askForPin is set; a price of 0.0 or
			// askForPin false orders directly at the else branch.
			if (ticketPrice != 0.0 && preferences.askForPin()) {
				if (preferences.askForPin()) {
					final Dialog pinCheck = new Dialog(getActivity());
					pinCheck.setTitle(R.string.enter_pin_req);
					pinCheck.setContentView(R.layout.confirm_input_dialog);
					// The shared input dialog layout has two fields; the second is hidden so only
					// one pin is typed.
					pinCheck.findViewById(R.id.input_field_2).setVisibility(
							View.GONE);

					View cancel = pinCheck.findViewById(R.id.cancel);
					cancel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							pinCheck.dismiss();
							FlurryAgent
									.logEvent("Ticket Tab: Buy Ticket: Password canceled");
						}
					});

					View ok = pinCheck.findViewById(R.id.ok);
					ok.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							FlurryAgent
									.logEvent("Ticket Tab: Buy Ticket: Password entered");

							EditText pin1Field = (EditText) pinCheck
									.findViewById(R.id.input_field_1);

							String userInput = pin1Field.getText().toString();
							String actualPin = preferences.getPin();

							// An empty entry shows a toast and leaves the dialog open.
							if (userInput.length() < 1) {
								Toast.makeText(
										getActivity(),
										getString(R.string.change_pin_empty_field),
										Toast.LENGTH_SHORT).show();
							} else {
								// A null stored pin never matches, so the dialog stays open with
								// the bad pin toast until the user cancels.
								if (actualPin != null
										&& userInput.equals(actualPin)) {
									orderTicket(paymentMethod, couponNumber);
									pinCheck.dismiss();
								} else {
									Toast.makeText(
											getActivity(),
											getString(R.string.bad_pin),
											Toast.LENGTH_SHORT).show();
								}
							}
						}
					});

					// Opens the soft keyboard together with the dialog so the pin can be typed at
					// once.
					pinCheck.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

					pinCheck.show();
				}
			} else {
				orderTicket(paymentMethod, couponNumber);
			}
		}
	}

	/**
	 * Handles ordering with the selected payment method (<code>easyPay</code>
	 * or <code>Datatrans</code>).
	 * 
	 * @param paymentMethod
	 */
	private void orderTicket(PaymentMethod paymentMethod, String couponNumber) {
		// Methods are matched by status code; any status other than Datatrans or EasyPay sends
		// nothing and shows no spinner.
		if (PaymentMethod.Datatrans.getStatus() == paymentMethod.getStatus()) {
			orderTicketDatatrans(couponNumber);
		} else if (PaymentMethod.EasyPay.getStatus() == paymentMethod
				.getStatus()) {
			orderTicketEasypay();
		}
	}

	/**
	 * Handles ordering with <code>easyPay</code>.
	 */
	private void orderTicketEasypay() {
		// The spinner stays up until netHandler receives the step 1 reply.
		showLoadingSpinner();

		Preferences preferences = MobileCouponModule.getInstance()
				.getPreferences();
		String pin = preferences.getPin();

		Intent serviceIntent = new Intent(getActivity(), NetService.class);

		// The easyPay request always passes null for the coupon, so a coupon number never reaches
		// this path.
		RequestNightSupplementRequest requestSupplement = new RequestNightSupplementRequest(
				preferences.getServiceID(), preferences.getVersion(),
				preferences.getPhone(), preferences.getAuthGuid(), pin, null);

		serviceIntent.putExtra("request_data", requestSupplement);
		serviceIntent.putExtra("request_type",
				"RequestNightSupplementMobileInternetBillingStep1");

		serviceIntent.putExtra("response_class",
				new MobileInternetBillingStep1Response());
		serviceIntent.putExtra("resp_id", BaseAccountInformationActivity.MOBILE_INTERNET_BILLING_STEP1);
		serviceIntent.putExtra("response_handler", netHandler);
		getActivity().startService(serviceIntent);
		// Logged as soon as the service is started, before any reply is received.
		FlurryAgent
				.logEvent("Ticket Tab: Buy Ticket: easyPay successful");
	}

	/**
	 * Handles ordering with <code>Datatrans</code>.
	 */
	private void orderTicketDatatrans(String couponNumber) {
		showLoadingSpinner();

		Preferences preferences = MobileCouponModule.getInstance()
				.getPreferences();
		String pin = preferences.getPin();

		// A second call replaces the spinner shown at the top of the method, leaving one on
		// screen.
		showLoadingSpinner();

		Intent serviceIntent = new Intent(getActivity(),
				NetService.class);

		// The stored pin and the coupon number, null when buying without a coupon, are both sent
		// with the request.
		RequestNightSupplementRequest requestSupplement = new RequestNightSupplementRequest(
				preferences.getServiceID(), preferences.getVersion(),
				preferences.getPhone(), preferences.getAuthGuid(), pin, couponNumber);

		serviceIntent.putExtra("request_data", requestSupplement);
		serviceIntent.putExtra("request_type", "RequestNightSupplement");

		serviceIntent.putExtra("response_class",
				new RequestNightSupplementResponse());
		serviceIntent.putExtra("resp_id", TicketDetailFragment.ORDER_TICKET_DATATRANS);
		serviceIntent.putExtra("response_handler", netHandler);

		getActivity().startService(serviceIntent);
	}

	private void showNotificationDialog(String message) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				getActivity());
		alertDialogBuilder.setMessage(message);
		alertDialogBuilder.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});

		alertDialogBuilder.create().show();
	}

	/**
	 * Hiding first keeps a single spinner, so repeated calls do not stack dialogs.
	 */
	private void showLoadingSpinner() {
		hideLoadingSpinner();
		loadingDialog = new SpinnerPopUp(getActivity());
		loadingDialog.show();
	}

	private void hideLoadingSpinner() {
		if (loadingDialog != null && loadingDialog.isShowing())
			loadingDialog.dismiss();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 0, used for the easyPay payment page, is handled; other codes are
		// ignored.
		if (requestCode == 0) {

			if (resultCode == Activity.RESULT_OK) {

				showLoadingSpinner();

				Preferences preferences = MobileCouponModule.getInstance()
						.getPreferences();

				// The return URL comes from the web activity's result, not from the step 1
				// response, and is the input billing step 2 needs.
				String url = data.getStringExtra("returnURL");

				MobileInternetBillingRequest billingRequest = new MobileInternetBillingRequest(
						preferences.getServiceID(), preferences.getVersion(),
						preferences.getPhone(), preferences.getAuthGuid(), url);

				Intent intent = new Intent(getActivity(), NetService.class);

				intent.putExtra("request_data", billingRequest);
				intent.putExtra("request_type",
						"RequestNightSupplementMobileInternetBillingStep2");
				intent.putExtra("response_class",
						new RequestNightSupplementResponse());
				intent.putExtra("resp_id", BaseAccountInformationActivity.MOBILE_INTERNET_BILLING_STEP2);
				intent.putExtra("response_handler", netHandler);

				getActivity().startService(intent);
			} else {
				String message = getActivity().getString(
						R.string.payment_canceled);
				showNotificationDialog(message);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closed here because onCreateView opens it, matching the fragment's lifetime.
		dao.close();
	}
	
	/**
	 * Whole values print without decimals and others with two places: 5.0 gives "5", 4.5 gives
	 * "4.50". String.format uses the default locale, so a comma may appear as the decimal
	 * separator.
	 */
	private String formatForOutput(double value) {
		String result;
		if (value == (int) value) {
			result = String.format("%d", (int) value);
		} else {
			result = String.format("%.2f", value);
		}
		return result;
	}
}
