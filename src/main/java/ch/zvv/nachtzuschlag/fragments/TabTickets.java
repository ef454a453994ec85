/*
 * Drives the night-supplement tab: it lists stored tickets split into current and expired, shows
 * one ticket with a live "ordered N minutes ago" tip and tap-to-zoom text, and runs checkout.
 * Checkout can redeem a coupon by typed code, list tap or camera QR scan, then orders by Datatrans
 * or by a two-step EasyPay web payment. Every server call is an Intent to NetService carrying
 * request data, a request type name, a response prototype, a numeric id and the netHandler
 * Messenger. Replies come back to netHandler keyed by that id, and each reply starts the next
 * step, e.g. order reply, then confirm request, then storing and showing the ticket. Screen state
 * lives in the public showing flags and in the visibility of containers inside the single retained
 * view.
 */
package ch.zvv.nachtzuschlag.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcelable;
import android.text.format.DateFormat;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import ch.zvv.nachtzuschlag.MobileCouponModule;
import ch.zvv.nachtzuschlag.Preferences;
import ch.zvv.nachtzuschlag.R;
import ch.zvv.nachtzuschlag.activities.EasypayWebActivity;
import ch.zvv.nachtzuschlag.activities.MainActivity;
import ch.zvv.nachtzuschlag.adapters.TicketCouponsAdapter;
import ch.zvv.nachtzuschlag.adapters.TicketListAdapter;
import ch.zvv.nachtzuschlag.beans.Coupon;
import ch.zvv.nachtzuschlag.beans.Location;
import ch.zvv.nachtzuschlag.beans.Locations;
import ch.zvv.nachtzuschlag.services.NetService;
import ch.zvv.nachtzuschlag.utils.ConfigManager;
import ch.zvv.nachtzuschlag.utils.DatabaseHelper;
import ch.zvv.nachtzuschlag.webservice.beans.AuthGuidRequest;
import ch.zvv.nachtzuschlag.webservice.beans.CheckNightSupplementRequest;
import ch.zvv.nachtzuschlag.webservice.beans.CheckNightSupplementResponse;
import ch.zvv.nachtzuschlag.webservice.beans.ConfirmNightSupplementBookedRequest;
import ch.zvv.nachtzuschlag.webservice.beans.CouponValueRequest;
import ch.zvv.nachtzuschlag.webservice.beans.CouponValueResponse;
import ch.zvv.nachtzuschlag.webservice.beans.GetSpecialDaysResponse;
import ch.zvv.nachtzuschlag.webservice.beans.MobileInternetBillingRequest;
import ch.zvv.nachtzuschlag.webservice.beans.MobileInternetBillingStep1Response;
import ch.zvv.nachtzuschlag.webservice.beans.ProductInfo;
import ch.zvv.nachtzuschlag.webservice.beans.RequestNightSupplementRequest;
import ch.zvv.nachtzuschlag.webservice.beans.RequestNightSupplementResponse;
import ch.zvv.nachtzuschlag.webservice.beans.ServerException;
import ch.zvv.nachtzuschlag.webservice.beans.Ticket;
import ch.zvv.nachtzuschlag.webservice.enums.ConfirmNightSupplementResponseStatus;
import ch.zvv.nachtzuschlag.webservice.enums.Language;
import ch.zvv.nachtzuschlag.webservice.enums.PaymentMethod;
import ch.zvv.nachtzuschlag.webservice.enums.SaveDataTransDataResponse;
import ch.zvv.nachtzuschlag.widget.SpinnerPopUp;
import ch.zvv.nachtzuschlag.zxing.AmbientLightManager;
import ch.zvv.nachtzuschlag.zxing.CaptureActivityHandler;
import ch.zvv.nachtzuschlag.zxing.camera.CameraManager;

import com.google.zxing.Result;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Implements SurfaceHolder.Callback so the scanner preview surface reports its creation, change
 * and destruction back here; opening the camera waits on that through hasSurface and
 * scannerShowing.
 */
public class TabTickets extends DefaultSherlockFragment implements SurfaceHolder.Callback
{
	/**
	 * Assigned the newest fragment in onCreate so other code can reach this tab statically.
	 */
	public static TabTickets instance;

	public static final String LOG_TAG = "TabTickets";
	/**
	 * Response ids, sent as resp_id to NetService and echoed back as msg.what into netHandler;
	 * they must stay distinct from each other and from the literal 7 used for the EasyPay second
	 * step.
	 */
	public final static int CHECK_TICKETS = 0;
	public final static int ORDER_TICKET_DATATRANS = 1;
	public final static int CONFIRM_TICKET = 2;
	public final static int GET_COUPON_VALUE = 3;
	public final static int GET_SPECIAL_DAYS = 4;
	public final static int ORDER_TICKET_EASYPAY = 5;
	public final static int USE_COUPON = 6;
	/**
	 * NOTIFICATION_PERIOD bounds how many minutes the ordered-on tip keeps counting; MINUTE is the
	 * tick in milliseconds, used both to turn elapsed time into whole minutes and as the repost
	 * delay of notifUpdateTask.
	 */
	public final static int NOTIFICATION_PERIOD = 10; // minutes
	public final static int MINUTE = 60*1000; // one minute

//-----------------------------------------------------//
// payment result codes
	/**
	 * Code for EasyPay payment
	 */
	public final static int PAYMENT_ACTIVITY = 0;
	/**
	 * Code for return from EasyPay payment
	 */
	public final static int PAYMENT_RESULT = 1;
//-----------------------------------------------------//


	/**
	 * Container for whole screen
	 */
	private View view;
	/**
	 * Container for coupons screen
	 */
	private View couponsContainer;
	/**
	 * Container for available coupons
	 */
	private View availCouponsContainer;
	/**
	 * Adapter for available coupons list
	 */
	private TicketCouponsAdapter availCouponsAdapter;
	/**
	 * Current coupon number
	 */
	public String couponNumber;
	/**
	 * Input for coupon number
	 */
	private EditText couponNumberInput;
	/**
	 * Camera manager
	 */
	public CameraManager cameraManager;
	/**
	 * Handler for scanned code
	 */
	public CaptureActivityHandler captureActivityHandler;
	/**
	 * "Has surface" flag
	 */
	private boolean hasSurface;
	/**
	 * Provider for ambient lights
	 */
	public AmbientLightManager alm;
	/**
	 * Data manager
	 */
	private ConfigManager conf;


	/**
	 * Both adapters are recreated on every onCreateView; reloadAllTickets fills them by comparing
	 * each ticket's validUntil with the current time.
	 */
	private ArrayAdapter<Ticket> currentTicketsAdapter;
	private ArrayAdapter<Ticket> archiveTicketsAdapter;

	/**
	 * True if ticket currently shown
	 */
	public boolean ticketShowing;

	/**
	 * Indicates, whether ticket opened from current tickets list or not
	 */
	private boolean ticketShowingFromMain;

	/**
	 * True if checkout screen now active
	 */
	public boolean checkoutShowing;
	/**
	 * True if coupons screen now active
	 */
	public boolean couponsShowing;
	/**
	 * True if scanner now active
	 */
	public boolean scannerShowing;
	/**
	 * Gesture detector
	 */
	GestureDetector gestureDetector;
	/**
	 * Container for ticket string resources, so we can change theirs sizes on the fly
	 */
	private ViewGroup body;
	/**
	 * Initial sizes of strings
	 */
	private float[] initialSizes;
	/**
	 * Ratio for the max size of string
	 */
	private float maxRatio;
	/**
	 * Ratio for the min size of string
	 */
	private float minRatio;
	/**
	 * Current switch
	 */
	private RadioGroup switcher;
	/**
	 * Default display object, needed to get display sizes
	 */
	private Display defaultDisplay;

	/**
	 * Max font size for tickets
	 */
	public static final float MAX_FONT_SIZE = 0.05f;
	/**
	 * Min font size for tickets
	 */
	public static final float MIN_FONT_SIZE = 0.04f;
	/**
	 * DateFormat to be used when showing ticket dates
	 */
	public static final String DATE_FORMAT = "dd.MM.yyyy kk:mm";
	/**
	 * Data access object
	 */
	private DatabaseHelper dao;
	/**
	 * Ticket price (could be reduced, if coupon redeemed)
	 */
	private Double ticketPrice;
	/**
	 * Information about ticket product
	 */
	private ProductInfo productInfo;
	/**
	 * Ticket, that just successfully ordered. Used only for one time info transfers
	 */
	private Ticket orderedTicket;
	/**
	 * List of coupons available for the ZVV location
	 */
	private List<ch.zvv.nachtzuschlag.beans.Coupon> coupons;
	/**
	 * Minutes passed since the shown ticket was ordered
	 */
	private long timeDif;
	/**
	 * Current ZVV location
	 */
	private Location zvvloc;
	
//-----------------------------------------------------//

	/**
	 * Intermediate dialog window to show, while waiting response
	 */
	private Dialog loadingDialog;

	/**
	 * Handler used to schedule ticket notification updates
	 */
	public Handler handler;
	/**
	 * Simple tap gesture listener
	 */
	GestureDetector.OnGestureListener tapListener = new GestureDetector.SimpleOnGestureListener()
	{
		// Toggle state flipped on every tap: while false the next tap applies maxRatio, while true
		// it applies minRatio.
		private boolean zoomed = false;
		@Override
		public boolean onSingleTapUp(MotionEvent ev) 
		{
			float ratio;
			if (zoomed)
			{
				ratio = minRatio;
			}
			else
			{
				ratio = maxRatio;
			}
			// Sizes are always recomputed from the stored initialSizes, not from the current size,
			// so repeated taps never compound; e.g. a 15 px line becomes 24 px at ratio 1.6 and 30
			// px at ratio 2.0.
			for (int i = 0; i < body.getChildCount(); i++)
			{
            	TextView child = (TextView)body.getChildAt(i);
            	child.setTextSize(TypedValue.COMPLEX_UNIT_PX, initialSizes[i]*ratio);
			}
			if (zoomed)
				zoomed = false;
			else
				zoomed = true;
			return super.onSingleTapUp(ev);
		}
	};

	/**
	 * Ticket reset task
	 */
	public final Runnable invalidateTask = new Runnable()
	{
		@Override
		public void run()
		{
			// Resets the ticket state held by the shared ConfigManager instance.
			conf.resetTicket();
		}
	};
	
	/**
	 * Notification update task
	 */
	private final Runnable notifUpdateTask = new Runnable() 
    {
   	   public void run() 
   	   {
   		   // Runs once per MINUTE tick; incrementing keeps timeDif in step with whole minutes
   		   // since showTicket measured it, e.g. a ticket ordered 3.5 minutes ago shows 3 at open,
   		   // 4 after the first tick, 5 after the second.
   		   timeDif++;
   		   final int TIME_DIFFERENCE = NOTIFICATION_PERIOD;
   		   // While 1 to NOTIFICATION_PERIOD minutes have passed, the tip is rewritten and the task
   		   // reposts itself; once the count reaches 11 the last branch clears the text and does
   		   // not repost, which ends the chain.
   		   if (timeDif > 0 && timeDif <= TIME_DIFFERENCE)// less than <TIME_DIFFERENCE> minutes
   		   {
   			   ((MainActivity) getActivity()).runOnUiThread(new Runnable()
   			   {
   				   public void run()
   				   {
   					   // The text update runs on the UI thread; the tip view can be null after
   					   // hideTicket removed the ticket layout, and the null check then skips the
   					   // update.
   					   final TextView tipView = (TextView) view.findViewById(R.id.screen_ticket_ordered_on_tip);
   					   if (tipView != null)
   					   {
   						   // The singular string is used for exactly one minute and the plural
   						   // form otherwise; both take the count as their format argument.
   						   tipView.setText(
   								   String.format(
   										   TabTickets.this.getResources().getString
   										   (timeDif == 1 ? R.string.screen_ticket_notif1 : R.string.screen_ticket_notif2), 
   										   timeDif
   								   )
   						   );
   					   }
	   				}
   			   });
			   handler.postDelayed(notifUpdateTask, MINUTE);
   		   } else
   		   {
   			   // A zero count is shown as one minute, the same rounding showTicket uses for
   			   // tickets ordered less than a minute ago, and the chain keeps ticking.
   			   if (timeDif == 0) // less than a minute
   			   {
   				   handler.postDelayed(notifUpdateTask, MINUTE);
				   ((MainActivity) getActivity()).runOnUiThread(new Runnable()
				   {
   					   public void run()
   					   {
   						   final TextView tipView = (TextView) view.findViewById(R.id.screen_ticket_ordered_on_tip);
   						   if (tipView != null)
   						   {
   							   tipView.setText(
   									   String.format(
   											   TabTickets.this.getResources().getString(R.string.screen_ticket_notif1), 
   											   1
   											)
   								   );
   						   }
   					   }
				   });
   			   } else // more than <TIME_DIFFERENCE> minutes
   			   {
   				   ((MainActivity) getActivity()).runOnUiThread(new Runnable()
				   {
   					   public void run()
   					   {
   						   final TextView tipView = (TextView) view.findViewById(R.id.screen_ticket_ordered_on_tip);
   						   if (tipView != null)
   						   {
   							   tipView.setText("");
   						   }
   					   }
				   });
   			   }
   		   }
       }
    };
    /**
     * Handler for responses, passed to this tab by NetService
     */
	private Messenger netHandler = new Messenger(new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Every NetService reply arrives here with msg.what equal to the resp_id of its
			// request; the spinner is dismissed first whatever the outcome.
			final Preferences pr = MobileCouponModule.getInstance().getPreferences();
			final View orderBtn = view.findViewById(R.id.ticket_order_btn);
			hideLoadingSpinner();
			// A ServerException with a non-null name marks the call as failed: its details are
			// logged and toasted and the switch below is skipped; a failed availability check also
			// disables the order button.
			final ServerException srException = (ServerException) msg.getData().getSerializable("error");
			if (srException != null && srException.getName() != null)
			{
				Log.e("TabTickets", srException.getDetails());
				Toast.makeText(getActivity(), srException.getDetails(), Toast.LENGTH_LONG).show();
				if (msg.what == CHECK_TICKETS)
				{
					if (orderBtn != null) orderBtn.setEnabled(false);
				}
			}
			else
			{
				switch (msg.what)
				{
				case CHECK_TICKETS:
					// Each branch casts the "response" parcelable to the class whose prototype was
					// sent as response_class with the matching request.
					final CheckNightSupplementResponse chResp = (CheckNightSupplementResponse) msg.getData()
						.getParcelable("response");
					if (orderBtn != null)
					{
						// Only Bookable stores productInfo and enables ordering, and without
						// productInfo showCheckout refuses to open; NotBookableToday disables the
						// button and other statuses leave it unchanged.
						switch (chResp.getCheckNightSupplementResponse())
						{
						case Bookable:
							productInfo = chResp.getProductInfo();
							orderBtn.setEnabled(true);
							
							// checkout requested via intent extra
							if (((MainActivity) getActivity()).getIntent().getBooleanExtra("buy_ticket", false))
							{
								// Covers the reply arriving after onCreateView already ran without
								// productInfo; onCreateView handles the opposite order, so a
								// buy_ticket launch opens checkout either way.
								showCheckout();
							}
							break;
						case NotBookableToday:
							orderBtn.setEnabled(false);
							break;
						default:
							break;
						}
					}
					break;
				case ORDER_TICKET_DATATRANS:
					final RequestNightSupplementResponse respOT = (RequestNightSupplementResponse) msg.getData()
						.getParcelable("response");
					switch (respOT.getStatus())
					{
					case Success:
						// An order only becomes final after the server confirms receipt, so the
						// ticket is held in orderedTicket and a ConfirmNightSupplementReceived
						// request is sent with its id; the CONFIRM_TICKET reply then stores it.
						hideCheckout();
						orderedTicket = respOT.getTicket();
						showLoadingSpinner();
						final Intent inConf = new Intent((MainActivity) getActivity(), NetService.class);
						final ConfirmNightSupplementBookedRequest reqCN = 
							new ConfirmNightSupplementBookedRequest(
								pr.getServiceID(),
								pr.getVersion(), 
								pr.getPhone(),
								pr.getAuthGuid(), 
								orderedTicket.getTicketId().toString(),
								pr.getAppToken());
						inConf.putExtra("request_data", reqCN);
						inConf.putExtra("request_type", "ConfirmNightSupplementReceived");
						// The response prototype here is an enum constant cast to Parcelable; the
						// CONFIRM_TICKET branch reads the reply back as that enum.
						inConf.putExtra("response_class", (Parcelable) ConfirmNightSupplementResponseStatus.Error);
						inConf.putExtra("resp_id", CONFIRM_TICKET);
						inConf.putExtra("response_handler", netHandler);
						((MainActivity) getActivity()).startService(inConf);
						break;
					// Error toasts the response's own text, while PaymentFailed toasts a fixed
					// localized message; in both cases nothing is stored and checkout stays
					// closed.
					case Error:
						Log.e("TabTickets", respOT.toString());
						Toast.makeText((MainActivity) getActivity(), 
								respOT.toString(), Toast.LENGTH_LONG)
							.show();
						break;
					case PaymentFailed:
						Log.e("TabTickets", respOT.toString());
						Toast.makeText((MainActivity) getActivity(), 
								(String) getString(R.string.err_payment_failed), Toast.LENGTH_LONG)
							.show();
						break;
					default:
						break;
					}
					break;
				case CONFIRM_TICKET:
					final ConfirmNightSupplementResponseStatus respCT = 	(ConfirmNightSupplementResponseStatus) msg.getData()
						.getParcelable("response");
					switch (respCT)
					{
					case Success:
						// Confirmation stores the ticket in the database, adds it to the current
						// list and opens it; orderedTicket must still hold the ticket from the
						// order reply at this point.
						hideCheckout();
						dao.storeTicket(orderedTicket);
						currentTicketsAdapter.add(orderedTicket);
						showTicket(orderedTicket);
						break;
					// The ticket was ordered but not confirmed, so it is neither stored nor
					// listed; only the error text is shown.
					case Error:
						final String err = ((MainActivity) 
							getActivity()).getString(R.string.error_confirm_ticket);
						Log.e("TabTickets", err);
						Toast.makeText((MainActivity) getActivity(), err, Toast.LENGTH_LONG).show();
						break;
					default:
						break;

					}
					break;
				case GET_COUPON_VALUE:
					// coupon info retrieved, show it on screen
					final CouponValueResponse respCV = (CouponValueResponse) msg.getData()
						.getParcelable("response");
					switch (respCV.getStatus())
					{
					// A valid coupon closes the coupon screen, shows the coupon line in checkout
					// and replaces ticketPrice with the server's reduced price, which orderTicket
					// later compares with zero to decide whether to ask for the PIN.
					case Success:
						hideCoupons();
						view.findViewById(R.id.checkout_coupon_screen).setVisibility(View.VISIBLE);
						((TextView) view.findViewById(R.id.checkout_coupon_desc)).setText
							(String.format(
									((MainActivity) getActivity()).getString(R.string.checkout_coupon_desc),
									respCV.getCoupon().getNumber(),
									respCV.getCoupon().getText())
							);
						((TextView) view.findViewById(R.id.checkout_coupon_price)).setText
							(String.format(
								((MainActivity) getActivity()).getString(R.string.ticket_checkout_price),
								respCV.getCoupon().getValue()
								)
							);
						ticketPrice = respCV.getNewProductPrice();
						((TextView) view.findViewById(R.id.checkout_product_price_total)).setText
						(String.format(
				           getString(R.string.ticket_checkout_total_price), 
				           ticketPrice
						));
						
						TextView redeemArrow =  (TextView) view.findViewById(R.id.redeem_arrow);
						TextView redeemCpnLabel =  (TextView) view.findViewById(R.id.tickets_checkout_redeem_coupon_label);
						LinearLayout redeemBtn =  (LinearLayout) view.findViewById(R.id.tickets_checkout_redeem_btn);
						// The redeem button is greyed, made unclickable and loses its arrow so
						// only one coupon applies per checkout; a fresh showCheckout re-inflates
						// the layout and brings the button back.
						redeemBtn.setClickable(false);
						redeemBtn.setBackgroundColor(getResources().getColor(R.color.redeem_gray) );
						redeemCpnLabel.setText(R.string.redeem_coupon);
						redeemArrow.setVisibility(View.GONE);
						break;
					case TooManyRequests:
						final String err1 = ((MainActivity) getActivity()).getString(R.string.error_too_many_requests);
						Log.e("TabTickets", err1);
						Toast.makeText((MainActivity) getActivity(), err1, Toast.LENGTH_LONG).show();
						// Failed lookups clear couponNumber, so a later Datatrans order is not
						// sent with the rejected code; the same is done in the TooManyRequests
						// branch above.
						couponNumber = "";
						break;
					case CouponNotFound:
						final String err2 = getActivity().getString(R.string.error_coupon_not_found);
						Log.e("TabTickets", err2);
						Toast.makeText(getActivity(), err2, Toast.LENGTH_LONG).show();
						couponNumber = "";
						break;
					default:
						// never reached
						break;
					}
					break;
				case GET_SPECIAL_DAYS:
					final GetSpecialDaysResponse sdr = (GetSpecialDaysResponse) msg.getData()
						.getParcelable("response");
					// The special days list is only written to the shared preferences; nothing
					// else in this tab reacts to it.
					MobileCouponModule.getInstance().getPreferences().setSpecialDays(sdr.getDays());
					break;
				case USE_COUPON:
					// first step of Easypay billing
					final MobileInternetBillingStep1Response respOTE = (MobileInternetBillingStep1Response) msg.getData()
						.getParcelable("response");
					// EasyPay step one returns the payment and return URLs; any status other than
					// Success ends the flow with a toast and no payment screen is opened.
					if (respOTE.getStatus() != SaveDataTransDataResponse.Success.getStatus())
					{
						final String err2 = getString(R.string.send_easypay_data_error);
						Log.e("TabTickets", err2);
						Toast.makeText(getActivity(), err2, Toast.LENGTH_LONG).show();
						break;
					}
					
					// response is ok, start payment activity
					final Intent intent = new Intent(getActivity(), EasypayWebActivity.class);
					intent.putExtra("paymentURL", respOTE.getPaymentURL());
					intent.putExtra("returnURL", respOTE.getReturnURL());

					// The web activity's result comes back in onActivityResult under
					// PAYMENT_ACTIVITY, which then sends step two.
					startActivityForResult(intent, PAYMENT_ACTIVITY);
					break;
				// Id 7 is a bare literal matched by the resp_id set in onActivityResult, so both
				// must change together; on success the flow joins the Datatrans path by sending
				// the same confirm request.
				case 7:
					// second step of Easypay billing
					final RequestNightSupplementResponse respOTE2 = (RequestNightSupplementResponse) msg.getData()
						.getParcelable("response");
					switch (respOTE2.getStatus())
					{
					case Success:
						orderedTicket = respOTE2.getTicket();
						showLoadingSpinner();
						final Intent inConf2 = new Intent(getActivity(), NetService.class);
						final ConfirmNightSupplementBookedRequest reqCN2 = 
							new ConfirmNightSupplementBookedRequest(
								pr.getServiceID(),
								pr.getVersion(), 
								pr.getPhone(),
								pr.getAuthGuid(), 
								orderedTicket.getTicketId().toString(),
								pr.getAppToken());
						inConf2.putExtra("request_data", reqCN2);
						inConf2.putExtra("request_type", "ConfirmNightSupplementReceived");
						inConf2.putExtra("response_class", (Parcelable) ConfirmNightSupplementResponseStatus.Error);
						inConf2.putExtra("resp_id", CONFIRM_TICKET);
						inConf2.putExtra("response_handler", netHandler);
						getActivity().startService(inConf2);
						break;
					case Error:
						Log.e("TabTickets", respOTE2.toString());
						Toast.makeText(getActivity(), 
								respOTE2.toString(), Toast.LENGTH_LONG)
							.show();
						break;
					case PaymentFailed:
						Log.e("TabTickets", respOTE2.toString());
						Toast.makeText(getActivity(), 
								(String) getString(R.string.err_payment_failed), Toast.LENGTH_LONG)
							.show();
						break;
					default:
						break;
					}
					break;
				default:
					// Any id without a branch, such as ORDER_TICKET_EASYPAY, is only logged.
					final String err = "invalid message id: " + msg.what;
					Log.e(LOG_TAG, err);
					break;
				}
			}
		}
	});

	/**
	 * Whether a coupon should be redeemed when the view is created
	 */
	public boolean redeemCoupon = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
      // The inflated view is kept in the field across calls; on a later call it is detached from
      // its previous parent, which must be a FrameLayout, so it can be returned again with its
      // screens in the same state.
      if (view == null)
      {
    	  view = inflater.inflate(R.layout.tab_tickets, container, false);
      } 
      else 
      {
          FrameLayout parent = (FrameLayout) view.getParent();
          parent.removeView(view);
      }
      // list of available coupons
      couponsContainer = view.findViewById(R.id.ticket_tab_coupons);
      final ListView cpnList = (ListView) view.findViewById(R.id.ticket_tab_coupons_available);
      // Adapters and listeners are rebuilt on every call, even when the view itself is reused.
      availCouponsAdapter = new TicketCouponsAdapter(getActivity());
      cpnList.setAdapter(availCouponsAdapter);
      cpnList.setOnItemClickListener(new AdapterView.OnItemClickListener() 
      {
         @Override
         public void onItemClick(AdapterView<?> parent, View view, int position, long id)
         {
            final ch.zvv.nachtzuschlag.beans.Coupon c = (ch.zvv.nachtzuschlag.beans.Coupon)parent.getAdapter().getItem(position); 
            // getCouponData keeps the tapped coupon's number for the order.
            getCouponData(c.getCpnCode());
        }
      });
      availCouponsContainer = view.findViewById(R.id.ticket_tab_coupons_available_container);
      couponNumberInput = (EditText) view.findViewById(R.id.ticket_tab_coupon_number);
      
      switcher = (RadioGroup) view.findViewById(R.id.tickets_switcher);
      switcher.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
      {
          @Override
          public void onCheckedChanged(RadioGroup group, int checkedId)
          {
              // Switching toggles the two list containers and reloads only the list being shown;
              // the "no tickets" label is only updated for the archive.
              switch(checkedId)
              {
              case R.id.tickets_current:
                  view.findViewById(R.id.ticket_tab_main).setVisibility(View.VISIBLE);
                  view.findViewById(R.id.ticket_tab_archive).setVisibility(View.GONE);
                  reloadActiveTickets();
                  break;
              case R.id.tickets_archive:
                  view.findViewById(R.id.ticket_tab_main).setVisibility(View.GONE);
                  view.findViewById(R.id.ticket_tab_archive).setVisibility(View.VISIBLE);
                  reloadArchiveTickets();
                  if (archiveTicketsAdapter.getCount() == 0)
                  {
                	  view.findViewById(R.id.no_tickets_label).setVisibility(View.VISIBLE);
                  }
                  else
                  {                	  
                	  view.findViewById(R.id.no_tickets_label).setVisibility(View.GONE);
                  }
                  break;
              default:
            	  // cannot happen
            	  break;
              }
          }

      });
      ListView currentListView = ((ListView) view.findViewById(R.id.tickets_list_current));
      currentTicketsAdapter = new TicketListAdapter(getActivity(), true);
      currentListView.setAdapter(currentTicketsAdapter);
      currentListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
      {
         @Override
         public void onItemClick(AdapterView<?> parent, View view, int position, long id)
         {
            // The current list reads the item at position minus one, e.g. a tap on position 3
            // shows the item at position 2, while the archive list below uses the tapped position
            // unchanged.
            final Ticket t = (Ticket)parent.getItemAtPosition(position-1);
            showTicket(t);
        }
      });
      // A 10 px divider in the background colour spaces the ticket rows.
      currentListView.setDivider(new ColorDrawable(getResources().getColor(R.color.background)));
      currentListView.setDividerHeight(10);


      ListView archiveListView = ((ListView) view.findViewById(R.id.tickets_list_archive));
      archiveTicketsAdapter = new TicketListAdapter(getActivity(), false);
      archiveListView.setAdapter(archiveTicketsAdapter);
      archiveListView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
      {
         @Override
         public void onItemClick(AdapterView<?> parent, View view, int position, long id)
         {
            final Ticket t = (Ticket)parent.getItemAtPosition(position);
            showTicket(t);
        }
      });
      archiveListView.setDivider(new ColorDrawable(getResources().getColor(R.color.background)));
      archiveListView.setDividerHeight(10);
      reloadAllTickets();
      // The title follows the flags because the retained view keeps the last open screen visible;
      // ticket takes priority over checkout.
      if (ticketShowing)
      {
    	  ((MainActivity) getActivity()).getSupportActionBar().setTitle(R.string.ticket);
      }
      else if (checkoutShowing)
      {
    	  ((MainActivity) getActivity()).getSupportActionBar().setTitle(R.string.checkout);
    	  
      }
      else
      {
          ((MainActivity) getActivity()).getSupportActionBar().setTitle(R.string.night_supplement);    	  
      }
      // Opens checkout at once when the activity was started with buy_ticket and the availability
      // reply has already filled productInfo.
      if (productInfo != null)
      {
	      // checkout requested via intent extra
	      if (getActivity().getIntent().getBooleanExtra("buy_ticket", false))
	      {
	    	 showCheckout();
	      }
      }
      // A pending redemption is consumed once: checkout is rebuilt, the lookup is started and the
      // flag is cleared.
      if (redeemCoupon)
      {
          // The number is copied before hideCheckout, which resets couponNumber to an empty
          // string; without the copy the lookup would be sent empty.
          final String cpnNum = couponNumber;
    	  hideCheckout();
          showCheckout();
          getCouponData(cpnNum);
          redeemCoupon = false;

          TextView redeemArrow =  (TextView) view.findViewById(R.id.redeem_arrow);
          TextView redeemCpnLabel =  (TextView) view.findViewById(R.id.tickets_checkout_redeem_coupon_label);
          LinearLayout redeemBtn =  (LinearLayout) view.findViewById(R.id.tickets_checkout_redeem_btn);
          redeemBtn.setClickable(false);
          redeemBtn.setBackgroundColor(getResources().getColor(R.color.redeem_gray) );
          redeemCpnLabel.setText(R.string.redeem_coupon);
          redeemArrow.setVisibility(View.GONE);
      }
      else
      {
          // Without a pending redemption the redeem button becomes clickable again with its arrow;
          // the null check covers the case where no checkout layout has been inflated yet.
          TextView redeemArrow =  (TextView) view.findViewById(R.id.redeem_arrow);
          LinearLayout redeemBtn =  (LinearLayout) view.findViewById(R.id.tickets_checkout_redeem_btn);
          if (redeemBtn != null)
          {
            redeemBtn.setClickable(true);
            redeemArrow.setVisibility(View.VISIBLE);
          }
      }
	  // The scanner surface is looked up on every call so preinitCamera uses the holder of the
	  // current view.
	  surfaceView = (SurfaceView) view.findViewById(R.id.scanner_preview);
      return view;
    }
    /**
	 * Surface view
	 */
	private SurfaceView surfaceView;
    /**
     * Retrieve valid tickets from db, fill adapter
     */
    private void reloadActiveTickets()
    {
        // Clearing first keeps tickets from being listed twice; the set comes from the database's
        // valid-ticket query, not from the date split used in reloadAllTickets.
        currentTicketsAdapter.clear();
        List <Ticket> tlst = dao.getAllValidTickets();
        for (Ticket t : tlst)
        {
        	currentTicketsAdapter.add(t);
        }
    }
    
    private void reloadArchiveTickets()
    {    	 
    	archiveTicketsAdapter.clear();
    	final Date now = new Date();
    	List <Ticket> tlst = dao.getAllTickets();
        for (Ticket t : tlst)
        {
      	  // A ticket is archived only when validUntil lies strictly before now.
      	  if (t.getValidUntil().before(now))
      	  {
      		  // ticket is expired, put it at archive list
      		  archiveTicketsAdapter.add(t);
      	  }
        }
    }
    
    /**
     * Every stored ticket is compared against one captured time, so each lands in exactly one of
     * the two lists.
     */
    private void reloadAllTickets()
    {
    	archiveTicketsAdapter.clear();
    	currentTicketsAdapter.clear();
    	final Date now = new Date();
    	List <Ticket> tlst = dao.getAllTickets();
        for (Ticket t : tlst)
        {
      	  if (t.getValidUntil().before(now))
      	  {
      		  // ticket is expired, put it at archive list
      		  archiveTicketsAdapter.add(t);
      	  }
      	  else
      	  {      	  
      		  // ticket is current, put it at current list
      		  currentTicketsAdapter.add(t);
      	  }
        }
    }

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The database helper and config manager both need the activity, so the fragment must be
		// attached when onCreate runs.
		dao = new DatabaseHelper((MainActivity) getActivity());
		conf = ConfigManager.getInstance((MainActivity) getActivity());
		handler = new Handler();
		instance = this;
		// Both requests start at creation and each shows the spinner; the second replaces the
		// first, so whichever reply arrives first dismisses it.
		checkCanOrderTicket();
		getSpecialDates();
		// ZVV location object, needed for coupons
		final Locations locs = MobileCouponModule.getInstance().getLocations();
		if (locs != null)
		{
			for (Location l : locs.getList())
			{
				// The first location named ZVVApp is kept; if none matches or the list is null,
				// zvvloc stays null and checkout offers no stored coupons.
				if (l.getName().equals("ZVVApp"))
				{
					zvvloc = l;
					break;
				}
			}
		}
		// Camera state starts closed; the driver is only opened once the scanner is shown and a
		// surface exists.
		captureActivityHandler = null;
		hasSurface = false;
		cameraManager = new CameraManager(getActivity().getApplication());
		alm = new AmbientLightManager(getActivity());
	}
    @Override
    public void onDestroy() 
    {
      // Releases the database, stops the decode handler before closing the camera driver, and
      // removes any pending tip update so the task does not run after destruction.
      super.onDestroy();
      dao.close();
      // close camera
      if (captureActivityHandler != null)
      {
    	  captureActivityHandler.quitSynchronously();
    	  captureActivityHandler = null;
      }
      if (cameraManager != null)
      {
    	  cameraManager.closeDriver();
      }
      // stop notification
      handler.removeCallbacks(notifUpdateTask);
    }
	/**
	 * Show ticket
	 */
	public void showTicket(Ticket t)
	{		
		// A null ticket leaves every screen and flag unchanged.
		if (t == null)
			return;
		
		ticketShowing = true;
		final LinearLayout ll = (LinearLayout) view.findViewById(R.id.ticket_tab_ticket_container);
		// A fresh ticket layout is appended to the container each time; hideTicket empties it
		// again, so each show must be followed by a hide before the next show.
		ll.addView(getLayoutInflater(getArguments()).inflate(R.layout.screen_ticket, null));
		ll.setVisibility(View.VISIBLE);
		// Which list was visible decides where hideTicket returns and whether the ticket is drawn
		// with the valid or expired styling.
		if (view.findViewById(R.id.ticket_tab_main).getVisibility() == View.VISIBLE)
		{
			// getting from main screen
			ticketShowingFromMain = true;
			view.findViewById(R.id.ticket_tab_main).setVisibility(View.GONE);
		}
		else
		{
			// getting from archive screen
			ticketShowingFromMain = false;
			view.findViewById(R.id.ticket_tab_archive).setVisibility(View.GONE);
		}
		// hide tab indicator on ticket screen
		view.findViewById(R.id.tickets_switcher_container).setVisibility(View.GONE);
		final TextView codeBeforeText = (TextView) view.findViewById(R.id.screen_ticket_code_before);
		// A null or empty code area hides its label; otherwise the trimmed text is shown.
		if (t.getCodeArea() == null || t.getCodeArea().length() == 0)
		{
			codeBeforeText.setVisibility(View.GONE);
    	}
       	else
       	{
       	   codeBeforeText.setText(t.getCodeArea().trim());
       	}
		final TextView validUntil = (TextView) view.findViewById(R.id.screen_ticket_valid_until);
		validUntil.setText(
				String.format( 
						getResources().getString(R.string.screen_ticket_valid_until), 
						DateFormat.format(DATE_FORMAT, t.getValidUntil()) + "h"
				)
		);
			
		if (!ticketShowingFromMain)
		{
			// red text color is necessary for ticket, that is already out of validity date
			validUntil.setTextColor(getResources().getColor(R.color.screen_ticket_red));
		}
		
		if (t.getOrderredOn() != null)
		{
			((TextView) view.findViewById(R.id.screen_ticket_ordered_on)).setText
			(
					DateFormat.format(DATE_FORMAT, t.getOrderredOn())
			);
			// check whether ticket was ordered recently or not
			timeDif = (new Date().getTime() - t.getOrderredOn().getTime())/MINUTE;
			if (timeDif > 0 && timeDif <= NOTIFICATION_PERIOD)// less than <NOTIFICATION_PERIOD> minutes
			{
				((TextView) view.findViewById(R.id.screen_ticket_ordered_on_tip)).setText
				(
						String.format(
								getResources().getString
								(timeDif == 1 ? R.string.screen_ticket_notif1 : R.string.screen_ticket_notif2), 
								timeDif
						)
				);
				// start notification
				handler.removeCallbacks(notifUpdateTask);
				// Removing before posting keeps a single tick chain even when tickets are opened
				// repeatedly.
				handler.postDelayed(notifUpdateTask, MINUTE);
			}
			else
			{
				if (timeDif == 0) // less than a minute
			    {
					((TextView) view.findViewById(R.id.screen_ticket_ordered_on_tip)).setText
					(
							String.format(
									getResources().getString(R.string.screen_ticket_notif1), 
									1
							)
					);
					// start notification
					handler.removeCallbacks(notifUpdateTask);
					handler.postDelayed(notifUpdateTask, MINUTE);
			    }
				else
				{
					view.findViewById(R.id.screen_ticket_ordered_on_tip).setVisibility(View.GONE);
					// stop notification (just to be sure)
					handler.removeCallbacks(notifUpdateTask);
				}
			}
		}
		body = (ViewGroup) view.findViewById(R.id.screen_ticket_body);
		gestureDetector = new GestureDetector((MainActivity) getActivity(), tapListener);
		// Touches on the scroll view go through the gesture detector, which calls tapListener on a
		// single tap to toggle the zoom.
		view.findViewById(R.id.screen_ticket_body_scroll)
	    	.setOnTouchListener(new View.OnTouchListener() 
	    	{
	    	      @Override
	    	      public boolean onTouch(View v, MotionEvent event) 
	    	      {
	    	         // Touches the detector does not consume return false, so the scroll view
	    	         // still handles scrolling.
	    	         return gestureDetector.onTouchEvent(event);
	    	      }
			}
	    );

		// Both ratios are relative to the first line's size, so the first line becomes 5 or 4
		// percent of the display height; e.g. an 800 px display and a 20 px first line give
		// maxRatio 2.0 and minRatio 1.6, and every line is scaled by the same factor.
		defaultDisplay = ((MainActivity) getActivity()).getWindowManager().getDefaultDisplay();
		// Original sizes are recorded before any scaling so the tap listener always scales from
		// them; the ticket opens at minRatio.
		initialSizes = new float[body.getChildCount()];
		final float tmpSize = ((TextView) body.getChildAt(0)).getTextSize();
		maxRatio = defaultDisplay.getHeight()*MAX_FONT_SIZE/tmpSize; 
		minRatio = defaultDisplay.getHeight()*MIN_FONT_SIZE/tmpSize;
		for (int i = 0; i < body.getChildCount(); i++)
		{
        	TextView child = (TextView)body.getChildAt(i);
        	initialSizes[i] = child.getTextSize();
        	child.setTextSize(TypedValue.COMPLEX_UNIT_PX, initialSizes[i]*minRatio);
		}
		// show gradient
		View grad;
		// Valid tickets use one gradient and expired ones the other; the unused one is hidden.
		if (ticketShowingFromMain)
		{
			grad = view.findViewById(R.id.screen_ticket_gradient_valid);
			view.findViewById(R.id.screen_ticket_gradient_invalid).setVisibility(View.GONE);
		}
		else
		{
			grad = view.findViewById(R.id.screen_ticket_gradient_invalid);
			view.findViewById(R.id.screen_ticket_gradient_valid).setVisibility(View.GONE);
		}
		// The gradient slides from its place to two parent widths left over 2 seconds, restarting
		// endlessly at constant speed.
		TranslateAnimation anim = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0.0f, // fromXValue
				Animation.RELATIVE_TO_PARENT, -2.0f, // toXValue
				Animation.RELATIVE_TO_PARENT, 0.0f, // fromyValue
				Animation.RELATIVE_TO_PARENT, 0.0f  // toYValue
		);
		anim.setDuration(2000);
		anim.setRepeatCount(Animation.INFINITE);
		anim.setRepeatMode(Animation.RESTART);
		anim.setInterpolator(new LinearInterpolator());
	
		anim.reset();
		grad.setWillNotCacheDrawing(true);
		grad.clearAnimation();	
		grad.setAnimation(anim);		
    	((MainActivity) getActivity()).getSupportActionBar().setTitle(R.string.ticket);        
	}
	/**
	 * Hide ticket
	 */
	public void hideTicket()
	{
		// Clears the ticket layout and returns to the list it was opened from; the tip task is not
		// cancelled here, and its null check on the tip view copes with the removed layout.
		ticketShowing = false;
		((LinearLayout) view.findViewById(R.id.ticket_tab_ticket_container)).removeAllViews();
		if (ticketShowingFromMain)
		{
			view.findViewById(R.id.ticket_tab_main).setVisibility(View.VISIBLE);
		}
		else
		{
			view.findViewById(R.id.ticket_tab_archive).setVisibility(View.VISIBLE);
		}
		view.findViewById(R.id.ticket_tab_ticket_container).setVisibility(View.GONE);
		// return visibility
		view.findViewById(R.id.tickets_switcher_container).setVisibility(View.VISIBLE);
		final MainActivity act = (MainActivity) getActivity();
		// getActivity returns null when the fragment is detached, and the title update is then
		// skipped.
		if (act != null)
		{
        	act.getSupportActionBar().setTitle(R.string.night_supplement);
		}
	}
	/**
	 * Ask server whether the night supplement can be ordered
	 */
	private void checkCanOrderTicket()
	{
		showLoadingSpinner();
		final String lng = Locale.getDefault().getLanguage();
		final Language ln;
		// "de" in any case selects German. Every other value falls back to EN.
		if ("DE".equalsIgnoreCase(lng))
		{
			ln = Language.DE;
		}
		else
		{
			ln = Language.EN;
		}
		// Each request Intent follows the same contract with NetService: request_data,
		// request_type naming the server call, a response_class prototype, resp_id echoed as
		// msg.what, and netHandler to reply to.
		final Intent in = new Intent(getActivity(), NetService.class);
		final CheckNightSupplementRequest req = new CheckNightSupplementRequest(
			MobileCouponModule.getInstance().getPreferences().getServiceID(), 
			MobileCouponModule.getInstance().getPreferences().getVersion() + "", 
			MobileCouponModule.getInstance().getPreferences().getPhone(),
			MobileCouponModule.getInstance().getPreferences().getAuthGuid(),
			ln);
		in.putExtra("request_data", req);
		in.putExtra("request_type", "CheckNightSupplement");
		in.putExtra("response_class", new CheckNightSupplementResponse());
		in.putExtra("resp_id", CHECK_TICKETS);
		in.putExtra("response_handler", netHandler);
		getActivity().startService(in);
	}
	/**
	 * Send request for special dates
	 */
	private void getSpecialDates()
	{
		showLoadingSpinner();
		final Intent in = new Intent(getActivity(), NetService.class);
		final AuthGuidRequest req = new AuthGuidRequest(
			MobileCouponModule.getInstance().getPreferences().getServiceID(), 
			MobileCouponModule.getInstance().getPreferences().getVersion() + "", 
			MobileCouponModule.getInstance().getPreferences().getPhone(),
			MobileCouponModule.getInstance().getPreferences().getAuthGuid()
		);
		in.putExtra("request_data", req);
		in.putExtra("request_type", "GetSpecialDays");
		in.putExtra("response_class", new GetSpecialDaysResponse());
		in.putExtra("resp_id", GET_SPECIAL_DAYS);
		in.putExtra("response_handler", netHandler);
		getActivity().startService(in);
	}
	/**
	 * Show loading spinner dialog
	 */
	private void showLoadingSpinner()
	{
		// Dismissing any open dialog first keeps at most one spinner tracked; calling it twice in
		// a row, as orderTicketDatatrans does, just replaces the first.
		hideLoadingSpinner();
		loadingDialog = new SpinnerPopUp((MainActivity) getActivity());
		loadingDialog.show();
	}
	/**
	 * Hide loading dialog
	 */
	private void hideLoadingSpinner()
	{
		// Does nothing when no dialog has been created yet or it is no longer showing.
		if (loadingDialog != null && loadingDialog.isShowing())
		{
			loadingDialog.dismiss();
		}
	}
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        // Only the EasyPay web payment returns a result here; any result other than RESULT_OK
        // shows the cancel dialog and sends nothing.
        if (requestCode == PAYMENT_ACTIVITY)
        {
        	if (resultCode == Activity.RESULT_OK)
        	{
        		showLoadingSpinner();
				final Preferences pr = MobileCouponModule.getInstance().getPreferences();
        		// The return URL from the web activity is passed to step two as is, and the reply
        		// is tagged with the literal 7 that netHandler handles.
        		final String returnParams = (String) data.getStringExtra("returnURL");
				final MobileInternetBillingRequest mbreq = new MobileInternetBillingRequest(
					pr.getServiceID(),
					pr.getVersion(),
					pr.getPhone(), 
					pr.getAuthGuid(),
					returnParams);
				final Intent in = new Intent(getActivity(), NetService.class);
				in.putExtra("request_data", mbreq);
				in.putExtra("request_type", "RequestNightSupplementMobileInternetBillingStep2");
				in.putExtra("response_class", new RequestNightSupplementResponse());
				in.putExtra("resp_id", 7);
				in.putExtra("response_handler", netHandler);
				getActivity().startService(in);
			}
			else
			{
				final String message = getActivity().getString(R.string.payment_canceled);
				showNotificationDialog(message);
			}
        }
    }
    /**
     * Show checkout screen
     */
    public void showCheckout()
    {
    	// Checkout needs productInfo from a Bookable availability reply; before that it only
    	// toasts.
    	if (productInfo == null) 
    	{
    		Toast.makeText(getActivity(), "Product info not available", Toast.LENGTH_SHORT).show();
    		return;
    	}
		checkoutShowing = true;
		view.findViewById(R.id.ticket_tab_main).setVisibility(View.GONE);
		// now no tab switcher - hide it
		view.findViewById(R.id.tickets_switcher_container).setVisibility(View.GONE);
		final LinearLayout ll = (LinearLayout) view.findViewById(R.id.ticket_tab_checkout_container);
		// The checkout layout is re-inflated each time, so any earlier coupon line and greyed
		// redeem button disappear and the full price is shown again.
		ll.removeAllViews();
		ll.addView(getActivity().getLayoutInflater().inflate(R.layout.screen_checkout, null));
		// init data
		((TextView) ll.findViewById(R.id.checkout_product_name)).setText(productInfo.getName());
		((TextView) ll.findViewById(R.id.checkout_product_description)).setText(productInfo.getDescription());
		((TextView) ll.findViewById(R.id.checkout_product_price)).setText
			(String.format(
					getString(R.string.ticket_checkout_price), 
					productInfo.getPrice()
		));
		((TextView) ll.findViewById(R.id.checkout_product_price_total)).setText
		(String.format(
           getString(R.string.ticket_checkout_total_price), 
           productInfo.getPrice()
		));
		ll.setVisibility(View.VISIBLE);
		((MainActivity) getActivity()).getSupportActionBar().setTitle(R.string.checkout);
		// ticketPrice restarts at the list price; a coupon reply may lower it later.
		ticketPrice = productInfo.getPrice();
		
		// setup needed text on coupon redeem button
		coupons = zvvloc == null ? new ArrayList<ch.zvv.nachtzuschlag.beans.Coupon>()
				: MobileCouponModule.getInstance().getCoupons().getCouponsByLocationId(zvvloc.getLocationId());
		// With stored coupons the label shows their count on a highlight colour, e.g. three
		// coupons fill the redeem_coupon_n format with 3.
		if (coupons.size() > 0)
		{
			((TextView) ll.findViewById(R.id.tickets_checkout_redeem_coupon_label)).setText(
					String.format(getString(R.string.redeem_coupon_n), coupons.size()));
			ll.findViewById(R.id.tickets_checkout_redeem_btn).setBackgroundColor(
					getResources().getColor(R.color.redeem_with_avail_coupons) );
		}
		else
		{
			((TextView) ll.findViewById(R.id.tickets_checkout_redeem_coupon_label)).setText(R.string.redeem_coupon);
			ll.findViewById(R.id.tickets_checkout_redeem_btn).setBackgroundColor(
					getResources().getColor(R.color.redeem_simple) );
		}
    }
    /**
     * Hide checkout
     */
    public void hideCheckout()
    {
		view.findViewById(R.id.ticket_tab_checkout_container).setVisibility(View.GONE);
		view.findViewById(R.id.ticket_tab_main).setVisibility(View.VISIBLE);
		// return visibility
		view.findViewById(R.id.tickets_switcher_container).setVisibility(View.VISIBLE);
		checkoutShowing = false;
		// Leaving checkout drops any accepted coupon number, so the next checkout starts without a
		// discount.
		couponNumber = "";
    	final MainActivity act = (MainActivity) getActivity();
		if (act != null)
		{
        	act.getSupportActionBar().setTitle(R.string.night_supplement);
		}
    }
    /**
     * Ask for PIN if needed and process ticket order
     */
    public void orderTicket()
    {    	
		final Preferences pr = MobileCouponModule.getInstance().getPreferences();
		final PaymentMethod paymentMethod = pr.getPaymentMethod();
		// A missing payment method or one whose status equals None stops here with a prompt to
		// choose one.
		if (paymentMethod != null && paymentMethod.getStatus() != PaymentMethod.None.getStatus())
		{
			// A zero price, e.g. after a coupon covering the whole amount, or PIN prompting
			// switched off skips the PIN dialog and orders directly.
			if (ticketPrice == 0.0 || !pr.askForPin())
		    {
				orderTicket(paymentMethod);
		    }
			else
			{
			// ask for PIN
				if (pr.askForPin())
				{
					// we need pin to proceed
					final Dialog pinCheck = new Dialog(getActivity());
				    pinCheck.setTitle(R.string.enter_pin_req);
				    pinCheck.setContentView(R.layout.confirm_input_dialog);
				    pinCheck.findViewById(R.id.input_field_2).setVisibility(View.GONE);
				    pinCheck.findViewById(R.id.cancel)
				    .setOnClickListener(new View.OnClickListener()
				    {
			    		public void onClick(View v) 
			    		{
			    			pinCheck.dismiss();
			    		}
			    	});
			    	pinCheck.findViewById(R.id.ok)
			    	.setOnClickListener(new View.OnClickListener()
			    	{
			    		public void onClick(View v) 
			    		{
			    			final String newPin1 = ((EditText) 
			    					pinCheck.findViewById(R.id.input_field_1)).getText().toString();
			    			final String pin = pr.getPin();
			    			
			    			// An empty entry only toasts, a wrong PIN toasts and leaves the dialog
			    			// open for another try, and only a match orders and closes it.
			    			if (newPin1.length() < 1)
			    			{
			    				Toast.makeText(getActivity(), getString(R.string.change_pin_empty_field), Toast.LENGTH_SHORT).show();
			    			}
			    			else
			    			{
			    				if (pin != null && newPin1.equals(pin))
			    				{
			    					// send ticket order request
			    					orderTicket(paymentMethod);
			    					pinCheck.dismiss();
			    				}
			    				else
			    				{
			    					final String err = getString(R.string.bad_pin);
			    					Toast.makeText(getActivity(), err, Toast.LENGTH_SHORT).show();
			    				}
			    			}
			    		}
			    	});
			    	// Keeps the soft keyboard open so the PIN can be typed at once.
			    	pinCheck.getWindow().setSoftInputMode(
			    			 WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE );
			    	pinCheck.show();
				}
			}
		}
		else
		{
			// no payment method selected
			final String message = getActivity().getString(R.string.select_payment_provider);
			showNotificationDialog(message);
		}
    }
    /**
     * Shows simple information dialog
     * @param message
     */
	private void showNotificationDialog(String message) 
	{
		final AlertDialog.Builder builder = new AlertDialog.Builder( getActivity() );
        builder.setMessage(message);
        builder.setPositiveButton(
        		R.string.ok, 
        		new DialogInterface.OnClickListener() 
        	{
        		@Override
        		public void onClick(DialogInterface dialog, int which)
        		{
        			dialog.dismiss();
        		}
        	})
        	.create()
        	.show();
	}
    /**
     * Order ticket with some payment method
     */
    private void orderTicket(PaymentMethod paymentMethod)
    {
    	// Methods are matched by status code; any method other than Datatrans and EasyPay sends
    	// nothing.
    	if (PaymentMethod.Datatrans.getStatus() == paymentMethod.getStatus())
    	{
    	  orderTicketDatatrans();
    	}
    	else if (PaymentMethod.EasyPay.getStatus() == paymentMethod.getStatus())
    	{
    	  orderTicketEasypay();
    	}
    }
    /**
     * Order ticket via Easypay
     */
    private void orderTicketEasypay()
    {
    	showLoadingSpinner();
		final Preferences pr = MobileCouponModule.getInstance().getPreferences();
		final String pin = pr.getPin(); // we already checked for pin, so it is safe
		final Intent in = new Intent(getActivity(), NetService.class);
		// here no coupon redeeming
		final RequestNightSupplementRequest req = new RequestNightSupplementRequest(
			pr.getServiceID(), 
			pr.getVersion(), 
			pr.getPhone(),
			pr.getAuthGuid(), 
			pin, 
			null
		);
		in.putExtra("request_data", req);
		in.putExtra("request_type", 
				"RequestNightSupplementMobileInternetBillingStep1");
		in.putExtra("response_class", new MobileInternetBillingStep1Response());
		// Step one's reply comes back under the USE_COUPON id, where the payment URLs are opened.
		in.putExtra("resp_id", USE_COUPON);
		in.putExtra("response_handler", netHandler);
		getActivity().startService(in);    	
    }
    /**
     * Order ticket via Datatrans
     */
    private void orderTicketDatatrans()
    {
		showLoadingSpinner();
		final Preferences pr = MobileCouponModule.getInstance().getPreferences();
		final String pin = pr.getPin(); // we already checked for pin, so it is safe
		showLoadingSpinner();
		final Intent in = new Intent((MainActivity) getActivity(), NetService.class);
		final RequestNightSupplementRequest req = new RequestNightSupplementRequest(
			pr.getServiceID(), 
			pr.getVersion(), 
			pr.getPhone(),
			pr.getAuthGuid(), 
			pin, 
			couponNumber
		);
		// Unlike EasyPay, Datatrans sends the current couponNumber, which is empty or the last
		// code the server accepted.
		in.putExtra("request_data", req);
		in.putExtra("request_type", "RequestNightSupplement");
		in.putExtra("response_class", new RequestNightSupplementResponse());
		in.putExtra("resp_id", ORDER_TICKET_DATATRANS);
		in.putExtra("response_handler", netHandler);
		getActivity().startService(in);    	
    }
   /**
    * Show coupons screen
    */
    public void showCoupons()
    {
		// The coupon screen replaces checkout; the typed code is cleared and the stored-coupon
		// list is only shown when the ZVV location has coupons.
		view.findViewById(R.id.ticket_tab_checkout_container).setVisibility(View.GONE);
		couponsContainer.setVisibility(View.VISIBLE);
		couponsShowing = true;
		couponNumberInput.setText("");
		availCouponsContainer.setVisibility(View.GONE);
		// show available coupons
		if (zvvloc != null && coupons.size() > 0)
		{
			// fetch stored coupons
			availCouponsAdapter.clear();
			availCouponsAdapter.setTicketPrice(ticketPrice);
			for (ch.zvv.nachtzuschlag.beans.Coupon c : coupons)
			{
				availCouponsAdapter.add(c);
			}
			availCouponsContainer.setVisibility(View.VISIBLE);
		}
    }
    /**
     * Hide coupons screen
     */
    public void hideCoupons()
    {
    	// hideScanner runs first so the camera is released whenever the coupon screen closes.
    	hideScanner(); // make sure the scanner is closed
		view.findViewById(R.id.ticket_tab_checkout_container).setVisibility(View.VISIBLE);
		couponsContainer.setVisibility(View.GONE);
		couponsShowing = false;
    }
    /**
     * Hide scanner
     */
    public void hideScanner()
    {
		// Teardown order is light sensor, preview, driver, then the decode handler; the handler
		// may already be null, e.g. when the camera never opened.
		alm.stop();
		cameraManager.stopPreview();
		cameraManager.closeDriver();
		scannerShowing = false;
		if (captureActivityHandler != null)
		{
			captureActivityHandler.quitSynchronously();
			captureActivityHandler = null;
		}
		view.findViewById(R.id.scanner_container).setVisibility(View.GONE);
		// Returns to the coupon screen; when called from hideCoupons that screen is hidden again
		// right after.
		couponsContainer.setVisibility(View.VISIBLE);
    }
    /**
     * Send coupon number query to server
     */
    public void getCouponData(String couponNumber)
    {
    	// The number stays in couponNumber after a successful reply for the Datatrans order; the
    	// failure branches in netHandler reset it.
    	this.couponNumber = couponNumber;
    	showLoadingSpinner();
		final Intent in = new Intent(getActivity(), NetService.class);
		final CouponValueRequest req = new CouponValueRequest(
			MobileCouponModule.getInstance().getPreferences().getServiceID(), 
			MobileCouponModule.getInstance().getPreferences().getVersion() + "", 
			MobileCouponModule.getInstance().getPreferences().getPhone(),
			MobileCouponModule.getInstance().getPreferences().getAuthGuid(),
			couponNumber);
		in.putExtra("request_data", req);
		in.putExtra("request_type", "CouponValue");
		in.putExtra("response_class", new CouponValueResponse());
		in.putExtra("resp_id", GET_COUPON_VALUE);
		in.putExtra("response_handler", netHandler);
		getActivity().startService(in);
    }
    /**
     * Show additional ticket info
     */
    public void showAdditionalTicketInfo()
    { 
    	ImageView img = (ImageView) view.findViewById(R.id.tab_tickets_info_arrow);
    	final Matrix matrix = new Matrix();
    	final View infoText = view.findViewById(R.id.tab_tickets_info);
    	
		// toggle info text and rotate arrow
		if (infoText.getVisibility() == View.VISIBLE)
		{
			// hide info text
			infoText.setVisibility(View.GONE);
			// The arrow rotates about its drawable's centre, e.g. a 24 px drawable pivots at
			// 12,12: 90 degrees when the info is shown, back to 0 when hidden.
			matrix.postRotate(0, img.getDrawable().getBounds().width()/2, 
					img.getDrawable().getBounds().height()/2
	    	);
		}
		else
		{
			infoText.setVisibility(View.VISIBLE);
			matrix.postRotate(90, img.getDrawable().getBounds().width()/2, 
					img.getDrawable().getBounds().height()/2
			);
		}	    			    			
		img.setImageMatrix(matrix);
    }
    /**
     * Redeem coupon from text input
     */
    public void redeemCouponFromCode()
    {
    	// The typed text is used untrimmed; only an empty string is rejected before the lookup.
    	couponNumber =  couponNumberInput.getText().toString();
		if (couponNumber.length() == 0)
		{
			Toast.makeText(getActivity(), getString(R.string.empty_coupon_num_msg), Toast.LENGTH_SHORT).show();
		}
		else
		{
			getCouponData(couponNumber);
		}
    }
    /**
     * Redeem coupon from scanned QR - code
     */
    public void redeemCouponFromQR()
    {
		// scannerShowing is set before preinitCamera so that surfaceCreated, if it fires later,
		// opens the camera.
		alm.start(cameraManager);
		scannerShowing = true;
		view.findViewById(R.id.scanner_container).setVisibility(View.VISIBLE);
		couponsContainer.setVisibility(View.GONE);
		preinitCamera();
    }
	private void preinitCamera()
	{
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		if (hasSurface)
		{
			// The surface already exists, so surfaceCreated() won't be called; init the camera here.
			initCamera(surfaceView);
		}
		else
		{
			// Install the callback and wait for surfaceCreated() to init the camera.
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
	}

	/*called immediately after the surface is first created*/
	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		// The camera is opened from here only while the scanner is shown; a surface created while
		// hidden just records hasSurface.
		if (!hasSurface)
		{
			hasSurface = true;
			if (scannerShowing)
			{
				initCamera(surfaceView);
			}
		}
	}
	/*called immediately before a surface is being destroyed*/
	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		// Clearing the flag makes the next preinitCamera wait for a new surface rather than open
		// the camera on a destroyed one.
		hasSurface = false;
	}
	/*called immediately after any structural changes (format or size) have been made to the surface*/
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
		// Passes height before width to the framing rect, on every size or format change.
		cameraManager.setManualFramingRect(height, width);
	}

	/**
	 * Handler for scanned code
	 * @param rawResult decoded scanner result, its text is used as coupon number
	 */
	public void handleDecode(Result rawResult)
	{		
		// The decoded text is used unmodified as the coupon number; the lookup is sent before the
		// scanner is torn down.
		couponNumber = rawResult.getText();
		getCouponData(couponNumber);
 		hideScanner();
	}
	/**
	 * Opens the camera driver on the given SurfaceView and creates the decode handler.
	 *
	 * @param surfaceView The surface object which the camera will draw preview frames into.
	 */
	private void initCamera(SurfaceView surfaceView)
	{
		try
		{
			// If opening fails, the method logs and returns without a decode handler, so no
			// scanning happens while the scanner screen stays visible until hidden.
			cameraManager.openDriver(surfaceView);
		} 
		catch (IOException ioe)
		{
			Log.w(LOG_TAG, ioe);
			return;
		}
		catch (RuntimeException e)
		{
			Log.w(LOG_TAG, "Unexpected error initializating camera", e);
			return;
		}
		cameraManager.getFramingRect();
		// One decode handler per open; hideScanner and onDestroy null it so the next scan creates
		// a new one.
		if (captureActivityHandler == null)
		{
			captureActivityHandler = new CaptureActivityHandler(this, cameraManager);
		}
	}
}
