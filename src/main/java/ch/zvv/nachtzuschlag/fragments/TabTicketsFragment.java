/*
 * Builds the tickets tab. It reads current and archived tickets from a local database into two
 * lists of rows, and shows optional campaign and contest buttons taken from the coupons of two
 * named locations. It also asks NetService in the background whether a night supplement can be
 * bought and which days are special. Each request is an Intent that carries netHandler, a
 * Messenger whose handler matches replies by msg.what, updates canBuy and productInfo, and stores
 * special days in preferences. All navigation replaces MainActivity's current fragment container
 * and records the new fragment on its stack.
 */
package ch.zvv.nachtzuschlag.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.support.v4.app.FragmentTransaction;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import ch.zvv.nachtzuschlag.DataLoader;
import ch.zvv.nachtzuschlag.MobileCouponModule;
import ch.zvv.nachtzuschlag.R;
import ch.zvv.nachtzuschlag.activities.MainActivity;
import ch.zvv.nachtzuschlag.beans.Coupon;
import ch.zvv.nachtzuschlag.beans.Coupons;
import ch.zvv.nachtzuschlag.beans.Location;
import ch.zvv.nachtzuschlag.services.NetService;
import ch.zvv.nachtzuschlag.utils.DatabaseHelper;
import ch.zvv.nachtzuschlag.utils.LocationFilter;
import ch.zvv.nachtzuschlag.webservice.beans.AuthGuidRequest;
import ch.zvv.nachtzuschlag.webservice.beans.CheckNightSupplementRequest;
import ch.zvv.nachtzuschlag.webservice.beans.CheckNightSupplementResponse;
import ch.zvv.nachtzuschlag.webservice.beans.GetSpecialDaysResponse;
import ch.zvv.nachtzuschlag.webservice.beans.ProductInfo;
import ch.zvv.nachtzuschlag.webservice.beans.ServerException;
import ch.zvv.nachtzuschlag.webservice.beans.Ticket;
import ch.zvv.nachtzuschlag.webservice.enums.Language;
import ch.zvv.nachtzuschlag.widget.SpinnerPopUp;

import com.actionbarsherlock.app.SherlockFragment;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TabTicketsFragment extends DefaultSherlockFragment  {

	/**
	 * Bundle keys shared with the fragments opened from this tab.
	 */
	public static final String CAN_BUY              = "canBuy";
	public static final String PRODUCT_INFO         = "productInfo";
	public static final String REFRESH_COUPONS      = "refreshCoupons";
	/**
	 * Message code that makes netHandler rebuild the campaign button. It is checked only when the
	 * message carries no named error.
	 */
	public static final int REFRESHED               = 102;

	private View                   view;
	private Dialog                 loadingDialog;
	private DatabaseHelper         dao;
	/**
	 * Stays false until a CHECK_TICKETS reply reports Bookable. A NotBookableToday reply sets it
	 * back to false, and any other value leaves it unchanged.
	 */
	private boolean                canBuy        = false;
	/**
	 * Null until the first successful CHECK_TICKETS reply, and passed on as it stands, so opened
	 * fragments may receive null.
	 */
	private ProductInfo            productInfo;
	/**
	 * Cached after the first successful lookup, so later rebuilds skip the search by name.
	 */
	private Location               externalLocation;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Must exist before initTicketsListView, which fills the ticket lists through it.
		dao = new DatabaseHelper(getActivity());
		view = inflater.inflate(R.layout.a_tab_tickets_screen, container, false);
		final MainActivity mainActivity = (MainActivity) getActivity();
		// Kept final so the radio listener can reuse it; the header shows only when at least one
		// current ticket exists.
		final boolean isTickets = initTicketsListView();
		setHeader(isTickets ? getResources().getString(R.string.today_valid_tickets) : null);
		Button buy = (Button) view.findViewById(R.id.buy_ticket_btn);
		buy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				FlurryAgent.logEvent("Ticket Tab: Buy Night Supplement button clicked");
				// canBuy is read at click time, so a click before the server replies also shows
				// this toast.
				if (!canBuy) {
					Toast.makeText(getActivity(), getString(R.string.no_night_network_active), Toast.LENGTH_LONG).show();
				} else {
					BuyNzFragment fragment = new BuyNzFragment();
					Bundle bundle = new Bundle();
					bundle.putParcelable(PRODUCT_INFO, productInfo);
					bundle.putBoolean(CAN_BUY, canBuy);
					fragment.setArguments(bundle);
					FragmentTransaction transaction = mainActivity.getSupportFragmentManager().beginTransaction();
					transaction.setCustomAnimations(R.anim.enter, R.anim.exit);
					transaction.replace(mainActivity.getCurrentFragmentId(), fragment, null).commit();
					mainActivity.addFragmentToStack(fragment);
					mainActivity.setCurrentFragmentId(fragment.getId());
				}
			}
		});
		Button redeemCoupon = (Button) view.findViewById(R.id.redeem_coupon_btn);
		redeemCoupon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				FlurryAgent.logEvent("Ticket Tab: Coupons view opened");
				TicketCouponsActionsFragment fragment = new TicketCouponsActionsFragment();
				Bundle bundle = new Bundle();
				bundle.putParcelable(PRODUCT_INFO, productInfo);
				fragment.setArguments(bundle);
				FragmentTransaction transaction = mainActivity.getSupportFragmentManager().beginTransaction();
				transaction.setCustomAnimations(R.anim.enter, R.anim.exit);
				transaction.replace(mainActivity.getCurrentFragmentId(), fragment, null).commit();
				mainActivity.addFragmentToStack(fragment);
				mainActivity.setCurrentFragmentId(fragment.getId());
			}
		});
		// Both init methods hide their button first and show it again only when a matching coupon
		// exists.
		initLocationExternal();
		initTakePart();
		RadioGroup switcher = (RadioGroup) view.findViewById(R.id.tickets_switcher);
		switcher.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Checked ids other than the two tab buttons are ignored.
				switch (checkedId) {
					case R.id.current_radio_btn:
						FlurryAgent.logEvent("Ticket Tab: Current Tickets Tab opened");
						view.findViewById(R.id.archive_tab).setVisibility(View.GONE);
						view.findViewById(R.id.current_tab).setVisibility(View.VISIBLE);
						setHeader(isTickets ? getResources().getString(R.string.today_valid_tickets) : null);
						break;
					case R.id.archive_radio_btn:
						FlurryAgent.logEvent("Ticket Tab: Archived Tickets Tab opened");
						view.findViewById(R.id.archive_tab).setVisibility(View.VISIBLE);
						view.findViewById(R.id.current_tab).setVisibility(View.GONE);
						setHeader(getResources().getString(R.string.archive_expired));
						break;
				}
			}
		});
		// Each request shows the spinner; the second replaces the first dialog, and the first
		// reply to arrive dismisses it.
		canOrderTicket();
		getSpecialDates();
		((MainActivity) getActivity()).updateMenuIcons();
		return view;
	}	

	/**
	 * Runs from onCreateView, from DataLoader completion and on a REFRESHED message. It resets
	 * visibility each time, so coupons that have disappeared hide the button again.
	 */
	public void initLocationExternal() {
		Button campaign = (Button) view.findViewById(R.id.campaign_btn);
		campaign.setVisibility(View.GONE);
		if (externalLocation == null) {
			externalLocation = LocationFilter.findByLocationName("External");
		}
		if (externalLocation != null) {
			final List<Coupon> coupons = MobileCouponModule.getInstance().getCoupons().getCouponsByLocationId(externalLocation.getLocationId());
			// With no coupons for the location, the button stays hidden and keeps whatever
			// listener it had.
			if (!coupons.isEmpty()) {
				// Only the first coupon of the location is used for the button title and target.
				final Coupon coupon = coupons.get(0);
				campaign.setVisibility(View.VISIBLE);
				campaign.setText(coupon.getTitle());
				campaign.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Bundle args = new Bundle();
						args.putString("keyCouponCodeInListToShow", coupon.getCpnCode());
						// Hands the opened fragment a Messenger into this fragment's handler.
						args.putParcelable(TabTicketsFragment.REFRESH_COUPONS, netHandler);
						CampaignDescriptionFragment fragment = new CampaignDescriptionFragment();
						fragment.setArguments(args);
						goToFragment(fragment);
					}
				});
			}
		}
	}

	/**
	 * Shows the contest button for the first coupon of the "ZVVApp" location whose campaign type
	 * is exactly "prizePool" or "downtrading".
	 */
	public void initTakePart() {
		View takePartInContest = view.findViewById(R.id.take_part_in_contest_btn);
		takePartInContest.setVisibility(View.GONE);
		Location location = LocationFilter.findByLocationName("ZVVApp");
		if (location != null) {
			final List<Coupon> coupons = MobileCouponModule.getInstance().getCoupons().getCouponsByLocationId(location.getLocationId());
			for (final Coupon coupon : coupons) {
				if (coupon.getCampaignType().compareTo("prizePool") == 0 || coupon.getCampaignType().compareTo("downtrading") == 0) {
					takePartInContest.setVisibility(View.VISIBLE);
					takePartInContest.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Bundle args = new Bundle();
							args.putString("keyCouponCodeInListToShow", coupon.getCpnCode());
							args.putInt("couponsFileterType", Coupons.FILTER_BY_CODE);
							TabCouponDetailsFragment fragment = new TabCouponDetailsFragment();
							fragment.setArguments(args);
							goToFragment(fragment);
						}
					});
					// Stops at the first match, so the listener is bound to that coupon alone.
					break;
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		((MainActivity) getActivity()).updateMenuIcons();
		FlurryAgent.logEvent("Navigation: Ticket Tab opened");
	}

	@Override
	public void onStart() {
		super.onStart();
		// Registered in onStart and cleared in onStop, so data-load completion rebuilds the
		// campaign button only while the fragment is started.
		DataLoader.setOnCompletedListener(new DataLoader.OnCompletedListener() {
			@Override
			public void onDataLoaded() {
				initLocationExternal();
			}
		});
	}

	@Override
	public void onStop() {
		super.onStop();
		DataLoader.setOnCompletedListener(null);
	}

	/**
	 * dao.fill splits the stored tickets into current and archived lists, and each list is
	 * rendered into its own container. It returns whether any current ticket exists: with 2
	 * current and 5 archived tickets, the result is true.
	 */
	private boolean initTicketsListView() {
		List<Ticket> currentTickets = new ArrayList<Ticket>();
		List<Ticket> archiveTickets = new ArrayList<Ticket>();
		dao.fill(currentTickets, archiveTickets);
		ViewGroup listView = (ViewGroup) view.findViewById(R.id.archive_tickets_list);
		// The adapter adds its rows while it is being constructed, so the instance need not be
		// kept.
		new TicketAdapter(listView, archiveTickets, true);
		listView = (ViewGroup) view.findViewById(R.id.current_tickets_list);
		new TicketAdapter(listView, currentTickets, false);
		return currentTickets.size() > 0;
	}

	/**
	 * A null value hides the header container and clears its text.
	 */
	private void setHeader(String value) {
		View container = view.findViewById(R.id.header_container);
		container.setVisibility(value != null ? View.VISIBLE : View.GONE);
		TextView textView = (TextView) view.findViewById(R.id.header);
		textView.setText(value != null ? value : "");
	}

	private void showLoadingSpinner() {
		// Dismisses any dialog still showing before a new one is created, so it is not left on
		// screen.
		hideLoadingSpinner();
		loadingDialog = new SpinnerPopUp(getActivity());
		loadingDialog.show();
	}

	private void canOrderTicket() {
		showLoadingSpinner();
		Language lang;
		String language = Locale.getDefault().getLanguage();
		// Locale language codes are lower case
		if ("DE".equalsIgnoreCase(language)) {
			lang = Language.DE;
		} else {
			lang = Language.EN;
		}
		Intent intent = new Intent(getActivity(), NetService.class);
		CheckNightSupplementRequest req = new CheckNightSupplementRequest(
				MobileCouponModule.getInstance().getPreferences().getServiceID(),
				MobileCouponModule.getInstance().getPreferences().getVersion() + "",
				MobileCouponModule.getInstance().getPreferences().getPhone(),
				MobileCouponModule.getInstance().getPreferences().getAuthGuid(),
				lang);
		intent.putExtra("request_data", req);
		intent.putExtra("request_type", "CheckNightSupplement");
		intent.putExtra("response_class", new CheckNightSupplementResponse());
		// The handler matches the reply's msg.what against this same constant.
		intent.putExtra("resp_id", TicketDetailFragment.CHECK_TICKETS);
		intent.putExtra("response_handler", netHandler);
		getActivity().startService(intent);
	}

	private void hideLoadingSpinner() {
		// The null check covers replies that arrive before any dialog was created.
		if ((loadingDialog != null) && (loadingDialog.isShowing())) {
			loadingDialog.dismiss();
		}
	}

	private void getSpecialDates() {
		showLoadingSpinner();
		Intent intent = new Intent(getActivity(), NetService.class);
		AuthGuidRequest req = new AuthGuidRequest(
				MobileCouponModule.getInstance().getPreferences().getServiceID(),
				MobileCouponModule.getInstance().getPreferences().getVersion() + "",
				MobileCouponModule.getInstance().getPreferences().getPhone(),
				MobileCouponModule.getInstance().getPreferences().getAuthGuid());
		intent.putExtra("request_data", req);
		intent.putExtra("request_type", "GetSpecialDays");
		intent.putExtra("response_class", new GetSpecialDaysResponse());
		// Must match the GET_SPECIAL_DAYS case in netHandler, or the special days are never stored.
		intent.putExtra("resp_id", TicketDetailFragment.GET_SPECIAL_DAYS);
		intent.putExtra("response_handler", netHandler);
		getActivity().startService(intent);
	}

	/**
	 * The Handler is bound to the looper of the thread that constructs the fragment. It handles
	 * both server replies and REFRESHED messages.
	 */
	private Messenger netHandler = new Messenger(new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Looked up per message, so a null result is tolerated below.
			View orderBtn = view.findViewById(R.id.buy_ticket_btn);
			hideLoadingSpinner();
			ServerException error = (ServerException) msg.getData().getSerializable("error");
			// An error without a name is treated as success, and the reply is read normally.
			if ((error != null) && (error.getName() != null)) {
				Toast.makeText(getActivity(), error.getDetails(), Toast.LENGTH_LONG).show();
				// Only a failed availability check disables the buy button; other failures just
				// show the toast.
				if (msg.what == TicketDetailFragment.CHECK_TICKETS) {
					if (orderBtn != null) {
						orderBtn.setEnabled(false);
					}
				}
			} else {
				switch (msg.what) {
					case TicketDetailFragment.CHECK_TICKETS:
						CheckNightSupplementResponse resp = msg.getData().getParcelable("response");
						// Stored before the button check, so productInfo updates even when the
						// button is not found.
						productInfo = resp.getProductInfo();
						if (orderBtn != null) {
							// canBuy changes only when the buy button exists.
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
						break;
					case TicketDetailFragment.GET_SPECIAL_DAYS:
						GetSpecialDaysResponse sdResp = msg.getData().getParcelable("response");
						// Special days go to shared preferences rather than fragment state, so
						// other screens can read them.
						MobileCouponModule.getInstance().getPreferences().setSpecialDays(sdResp.getDays());
						break;
				}
				// REFRESHED is not a switch case, so it is tested separately after the switch.
				if (msg.what == REFRESHED) {
					initLocationExternal();
				}
			}
		}
	});

	/**
	 * Builds all rows at once into a plain ViewGroup instead of using a recycling list. cached
	 * keeps the rows in the order they were added.
	 */
	class TicketAdapter {

		private ViewGroup viewGroup;
		private List<Ticket> elements;
		private List<View> cached;
		private boolean archived;

		public TicketAdapter(ViewGroup viewGroup, List<Ticket> elements, boolean archived) {
			this.archived = archived;
			this.viewGroup = viewGroup;
			this.elements = elements;
			this.cached = new ArrayList<View>();
			for (final Ticket ticket : elements) {
				View view = createRow(ticket);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				// The margin depends on rows already added: the first row gets a top margin of 0
				// and every later row gets 10.
				layoutParams.setMargins(0, cached.size() > 0 ? 10 : 0, 0, 0);
				viewGroup.addView(view, layoutParams);
				cached.add(view);
			}
		}

		private View createRow(final Ticket ticket) {
			// Inflated without a parent; the layout params are supplied when the row is added.
			View row = getActivity().getLayoutInflater().inflate(R.layout.a_ticket_item, null);
			TextView validUntilField = (TextView) row.findViewById(R.id.screen_home_ticket_requested_btn_text);
			// The formatted expiry time plus "h" is inserted into the localized "valid until"
			// resource with String.format.
			String validUntilStr = DateFormat.format("dd.MM.yyyy kk:mm", ticket.getValidUntil()) + "h";
			validUntilField.setText(String.format(getActivity().getString(R.string.screen_ticket_valid_until), validUntilStr));
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// archived only chooses which analytics event is logged; both kinds open the
					// same detail fragment.
					if (!archived) {
						FlurryAgent.logEvent("Ticket Tab: Ticket opened");
					} else {
						FlurryAgent.logEvent("Ticket Tab: Archived Ticket opened");
					}
					TicketDetailFragment fragment = new TicketDetailFragment();
					fragment.setTicket(ticket);
					FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
					transaction.setCustomAnimations(R.anim.enter, R.anim.exit);
					transaction.replace(((MainActivity) getActivity()).getCurrentFragmentId(), fragment, null).commit();
					((MainActivity) getActivity()).addFragmentToStack(fragment);
					((MainActivity) getActivity()).setCurrentFragmentId(fragment.getId());
				}
			});
			return row;
		}

	}

	/**
	 * Navigation helper used by the campaign and contest buttons. It follows the same replace,
	 * record and set-current steps as the buy, redeem and ticket-row handlers.
	 */
	protected void goToFragment(SherlockFragment fragment) {
		FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
		transaction.setCustomAnimations(R.anim.enter, R.anim.exit);
		transaction.replace(((MainActivity) getActivity()).getCurrentFragmentId(), fragment, null).commit();
		((MainActivity) getActivity()).addFragmentToStack(fragment);
		((MainActivity) getActivity()).setCurrentFragmentId(fragment.getId());
	}

}
