package ch.zvv.nachtzuschlag.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import ch.zvv.nachtzuschlag.MobileCouponModule;
import ch.zvv.nachtzuschlag.Preferences;
import ch.zvv.nachtzuschlag.R;
import ch.zvv.nachtzuschlag.activities.MainActivity;
import ch.zvv.nachtzuschlag.adapters.TicketCouponsActionsAdapter;
import ch.zvv.nachtzuschlag.beans.Coupon;
import ch.zvv.nachtzuschlag.beans.Location;
import ch.zvv.nachtzuschlag.services.NetService;
import ch.zvv.nachtzuschlag.utils.LocationFilter;
import ch.zvv.nachtzuschlag.webservice.beans.CheckNightSupplementRequest;
import ch.zvv.nachtzuschlag.webservice.beans.CheckNightSupplementResponse;
import ch.zvv.nachtzuschlag.webservice.beans.CouponValueRequest;
import ch.zvv.nachtzuschlag.webservice.beans.CouponValueResponse;
import ch.zvv.nachtzuschlag.webservice.beans.ProductInfo;
import ch.zvv.nachtzuschlag.webservice.beans.ServerException;
import ch.zvv.nachtzuschlag.webservice.enums.Language;
import ch.zvv.nachtzuschlag.widget.SpinnerPopUp;
import ch.zvv.nachtzuschlag.zxing.QRCompleteHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The tickets tab's redeem screen. It lists the coupons of the "ZVVApp" location, takes a typed
 * coupon number or a scanned one, asks the server for the coupon's value and then opens
 * BuyNzFragment in coupon mode with the new price. <code>getArguments</code> may hold
 * "productInfo" (null before the night supplement check has answered); "canBuy" is worked out
 * here from an own CheckNightSupplement request.
 */
public class TicketCouponsActionsFragment extends DefaultSherlockFragment implements QRCompleteHandler {

	private static final int CHECK_NIGHT_SUPPLEMENT = 0;
	private static final int GET_COUPON_VALUE = 3;

	private View view;
	private Dialog loadingDialog;
	private ProductInfo productInfo;
	private boolean canBuy = false;
	private boolean checked = false;
	/** Number asked for in the last CouponValue request. */
	private String couponNumber;
	/** Number handed in by the scanner while this fragment is off screen. */
	private String scannedCouponNumber;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.ticket_coupons_actions, container, false);
		if (productInfo == null && getArguments() != null) {
			productInfo = getArguments().getParcelable(TabTicketsFragment.PRODUCT_INFO);
		}

		// Coupons that can be redeemed for a ticket belong to the "ZVVApp" location.
		List<Coupon> coupons = new ArrayList<Coupon>();
		Location location = LocationFilter.findByLocationName("ZVVApp");
		if (location != null) {
			coupons = MobileCouponModule.getInstance().getCoupons().getCouponsByLocationId(location.getLocationId());
		}
		view.findViewById(R.id.ticket_coupons_available_container).setVisibility(coupons.isEmpty() ? View.GONE : View.VISIBLE);
		ListView list = (ListView) view.findViewById(R.id.ticket_coupons_available);
		list.setAdapter(new TicketCouponsActionsAdapter(getActivity(), coupons));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Coupon coupon = (Coupon) parent.getItemAtPosition(position);
				getCouponValue(coupon.getCpnCode());
			}
		});

		final EditText couponNumberInput = (EditText) view.findViewById(R.id.ticket_coupon_number);
		view.findViewById(R.id.ticket_coupon_redeem_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taken as typed; only an empty field is refused.
				String number = couponNumberInput.getText().toString();
				if (number.length() == 0) {
					Toast.makeText(getActivity(), getString(R.string.empty_coupon_num_msg), Toast.LENGTH_SHORT).show();
				} else {
					getCouponValue(number);
				}
			}
		});

		view.findViewById(R.id.ticket_coupon_scan_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ScanTerminalFragment fragment = new ScanTerminalFragment();
				fragment.addCallbackListener(TicketCouponsActionsFragment.this);
				goToFragment(fragment);
			}
		});

		if (!checked) {
			checkNightSupplement();
		}
		// The scanner goes back to this fragment after a decode, so the scanned number is asked
		// for once the view is here again.
		if (scannedCouponNumber != null) {
			String number = scannedCouponNumber;
			scannedCouponNumber = null;
			getCouponValue(number);
		}
		return view;
	}

	/**
	 * Called by ScanTerminalFragment with the decoded coupon number first and the scan id second.
	 */
	@Override
	public void onQRComplete(String couponNumber, String scanId) {
		scannedCouponNumber = couponNumber;
	}

	private void checkNightSupplement() {
		showLoadingSpinner();
		Preferences preferences = MobileCouponModule.getInstance().getPreferences();
		// Locale language codes are lower case
		Language lang = "DE".equalsIgnoreCase(Locale.getDefault().getLanguage()) ? Language.DE : Language.EN;
		CheckNightSupplementRequest req = new CheckNightSupplementRequest(
				preferences.getServiceID(),
				preferences.getVersion() + "",
				preferences.getPhone(),
				preferences.getAuthGuid(),
				lang);
		Intent intent = new Intent(getActivity(), NetService.class);
		intent.putExtra("request_data", req);
		intent.putExtra("request_type", "CheckNightSupplement");
		intent.putExtra("response_class", new CheckNightSupplementResponse());
		intent.putExtra("resp_id", CHECK_NIGHT_SUPPLEMENT);
		intent.putExtra("response_handler", netHandler);
		getActivity().startService(intent);
	}

	private void getCouponValue(String number) {
		showLoadingSpinner();
		couponNumber = number;
		Preferences preferences = MobileCouponModule.getInstance().getPreferences();
		CouponValueRequest req = new CouponValueRequest(
				preferences.getServiceID(),
				preferences.getVersion() + "",
				preferences.getPhone(),
				preferences.getAuthGuid(),
				number);
		Intent intent = new Intent(getActivity(), NetService.class);
		intent.putExtra("request_data", req);
		intent.putExtra("request_type", "CouponValue");
		intent.putExtra("response_class", new CouponValueResponse());
		intent.putExtra("resp_id", GET_COUPON_VALUE);
		intent.putExtra("response_handler", netHandler);
		getActivity().startService(intent);
	}

	/**
	 * Replies from NetService, keyed by the resp_id of the request: CHECK_NIGHT_SUPPLEMENT keeps the
	 * product and whether it can be bought, GET_COUPON_VALUE opens the purchase in coupon mode.
	 */
	private Messenger netHandler = new Messenger(new Handler() {
		@Override
		public void handleMessage(Message msg) {
			hideLoadingSpinner();
			ServerException error = (ServerException) msg.getData().getSerializable("error");
			if (msg.what == CHECK_NIGHT_SUPPLEMENT && (error == null || error.getName() == null)) {
				CheckNightSupplementResponse resp = msg.getData().getParcelable("response");
				checked = true;
				if (resp.getProductInfo() != null) {
					productInfo = resp.getProductInfo();
				}
				switch (resp.getCheckNightSupplementResponse()) {
					case Bookable:
						canBuy = true;
						break;
					case NotBookableToday:
						canBuy = false;
						break;
					default:
						break;
				}
			}
			// The rest shows something, which needs the screen.
			if (getActivity() == null) {
				return;
			}
			if (error != null && error.getName() != null) {
				Toast.makeText(getActivity(), error.getDetails(), Toast.LENGTH_LONG).show();
			} else if (msg.what == GET_COUPON_VALUE) {
				CouponValueResponse resp = msg.getData().getParcelable("response");
				switch (resp.getStatus()) {
					case Success:
						showCheckout(resp);
						break;
					case TooManyRequests:
						Toast.makeText(getActivity(), getString(R.string.error_too_many_requests), Toast.LENGTH_LONG).show();
						break;
					case CouponNotFound:
						Toast.makeText(getActivity(), getString(R.string.error_coupon_not_found), Toast.LENGTH_LONG).show();
						break;
				}
			}
		}
	});

	/**
	 * Opens BuyNzFragment with the product, the coupon and the price the coupon leaves to pay.
	 */
	private void showCheckout(CouponValueResponse resp) {
		// BuyNzFragment shows the product, so without one there is nothing to buy.
		if (productInfo == null) {
			Toast.makeText(getActivity(), getString(R.string.no_night_network_active), Toast.LENGTH_LONG).show();
			return;
		}
		BuyNzFragment fragment = new BuyNzFragment();
		Bundle bundle = new Bundle();
		bundle.putParcelable(TabTicketsFragment.PRODUCT_INFO, productInfo);
		bundle.putBoolean(TabTicketsFragment.CAN_BUY, canBuy);
		bundle.putString("couponNumber", couponNumber);
		bundle.putString("couponText", resp.getCoupon().getText());
		bundle.putString("couponNewPrice", String.valueOf(resp.getNewProductPrice()));
		fragment.setArguments(bundle);
		goToFragment(fragment);
	}

	private void showLoadingSpinner() {
		hideLoadingSpinner();
		loadingDialog = new SpinnerPopUp(getActivity());
		loadingDialog.show();
	}

	private void hideLoadingSpinner() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * Replaces the current fragment and records the new one in the activity's stack and current id.
	 */
	private void goToFragment(Fragment fragment) {
		MainActivity mainActivity = (MainActivity) getActivity();
		FragmentTransaction transaction = mainActivity.getSupportFragmentManager().beginTransaction();
		transaction.setCustomAnimations(R.anim.enter, R.anim.exit);
		transaction.replace(mainActivity.getCurrentFragmentId(), fragment, null).commit();
		mainActivity.addFragmentToStack(fragment);
		mainActivity.setCurrentFragmentId(fragment.getId());
	}
}
