/*
 * Renders one Ticket: it splits the ticket's code area around its <qr> markers into text above and
 * below a generated QR bitmap, prints the order and expiry times, and animates a gradient that
 * differs for valid and expired tickets. setTicket must be called before the view is created,
 * because onCreateView passes the stored ticket to showTicket and both read the validity flag that
 * setTicket computes. While the order is at most ten minutes old, a handler re-posts
 * notifUpdateTask every minute to advance the ordered-ago hint. A single tap on the scrolling body
 * toggles every text child between two sizes derived from the screen's physical height.
 */
package ch.zvv.nachtzuschlag.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import ch.zvv.nachtzuschlag.R;
import ch.zvv.nachtzuschlag.activities.MainActivity;
import ch.zvv.nachtzuschlag.utils.QrCodeUtil;
import ch.zvv.nachtzuschlag.webservice.beans.Ticket;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;

import java.util.Date;

public class TicketDetailFragment extends DefaultSherlockFragment {

    public static final String LOG_TAG = "TabTickets";

	/**
	 * Orders up to this many minutes old show the ordered-ago hint and keep the per-minute refresh
	 * running.
	 */
	public static final int NOTIFICATION_PERIOD = 10; // in minutes
	
	private View view;

	public static final int CHECK_TICKETS = 0;

	public static final int ORDER_TICKET_DATATRANS = 1;
	public static final int CONFIRM_TICKET = 2;
	public static final int GET_COUPON_VALUE = 3;
	public static final int GET_SPECIAL_DAYS = 4;
	public static final int ORDER_TICKET_EASYPAY = 5;
	
	public static final String DATE_FORMAT = "dd.MM.yyyy kk:mm";
	
	public static final float MIN_FONT_SIZE = 0.04F;
	public static final float MAX_FONT_SIZE = 0.05F;

	public static final int PAYMENT_RESULT = 1;

	/**
	 * Text-scale factors computed in showTicket from the display height; minRatio is applied first
	 * and the tap listener swaps between the two.
	 */
	private float minRatio;
	private float maxRatio;
	/**
	 * Each body child's unscaled text size in pixels, indexed like body's children, so repeated
	 * zooming always scales from the original size and never compounds.
	 */
	private float[] initialSizes;
	private ViewGroup body;
	private Display defaultDisplay;

	private final int qrCodeImgSize = 850;

	/**
	 * The amount of time, in milliseconds, to delay between notification checks.
	 */
	public static final int MINUTE = 1000 * 60;

	public boolean ticketShowing;
	public boolean checkoutShowing;
	public boolean scannerShowing;
	public boolean couponsShowing;
	public String couponNumber;
	public boolean redeemCoupon = false;
	public Handler handler;
	
    /**
     * Whole minutes since the order, set in showTicket and incremented by one on each run of
     * notifUpdateTask.
     */
    private long timeDif;

	private Ticket ticket;
	
	/**
	 * True when validUntil is now or later; it picks the colour of the expiry line and which
	 * gradient stays visible.
	 */
	private boolean ticketValid;

	public Ticket getTicket() {
		return ticket;
	}

	public void setTicket(Ticket ticket) {
		this.ticket = ticket;
		// Computed only here, so a ticket that expires while on screen keeps its valid styling
		// until setTicket runs again.
		ticketValid = !ticket.getValidUntil().before(new Date());
	}

	public TicketDetailFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	
		view = inflater.inflate(R.layout.screen_ticket, container, false);
		// Created in onCreateView on the main thread, so callbacks posted to it run on the main
		// looper.
		handler = new Handler();
		showTicket(ticket);
		return view;
	}

	public void showTicket(Ticket t) {

		DisplayMetrics displayMetrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) getActivity().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(displayMetrics);
		// Square of the screen height in inches, e.g. 1920 px at 480 dpi is 4 in, giving 16.
		double realHeight = Math.pow((double) displayMetrics.heightPixels / displayMetrics.densityDpi, 2);
		

		final TextView codeViewBefore = (TextView) view.findViewById(R.id.screen_ticket_code_before);
		final TextView codeViewAfter = (TextView) view.findViewById(R.id.screen_ticket_code_after);
		
            // A missing or empty code area leaves the QR image untouched and hides both caption
            // views.
            if (t.getCodeArea() != null && t.getCodeArea().length() != 0) {
                String fullCode = t.getCodeArea().trim();
                int start = fullCode.indexOf("<qr>");
                int end = fullCode.indexOf("</qr>");
                // Both <qr> and </qr> markers are expected; e.g. "ab\r\n<qr>XYZ</qr>\r\ncd" gives
                // "ab" before (cut two characters short of the opening marker), "cd" after (seven
                // past the closing marker's start) and "XYZ" as the payload.
                codeViewBefore.setText(fullCode.substring(0, start-2));
                codeViewAfter.setText(fullCode.substring(end + 7));
                
                String code = fullCode.substring(start+4, end);
                
    			ImageView qrCode = (ImageView) view.findViewById(R.id.ticket_qr_code_image);
    			Bitmap bmQrCode = null;

                try {

                    // generate a QR code graphical representation
                    int w = (int) (0.65F * displayMetrics.widthPixels);

                    // Square bitmap at 65% of the screen width, e.g. 702 px on a 1080 px wide
                    // display; a WriterException leaves bmQrCode null, so setImageBitmap then
                    // clears the image.
                    bmQrCode = QrCodeUtil.encodeAsBitmap(code, BarcodeFormat.QR_CODE, w, w, false);

                } catch (WriterException e) {
                    e.printStackTrace();
                }

                qrCode.setImageBitmap(bmQrCode);
		        
            } else {
                codeViewBefore.setVisibility(View.GONE);
                codeViewAfter.setVisibility(View.GONE);
            }

		// The formatted expiry date gets an "h" suffix before being inserted into the resource
		// string.
		String validUntil = String.format(getResources().getString(R.string.screen_ticket_valid_until), DateFormat.format("dd.MM.yyyy kk:mm", t.getValidUntil()) + "h");
		TextView validUntilText = (TextView) view.findViewById(R.id.screen_ticket_valid_until);
		validUntilText.setText(validUntil);
		
		if (!ticketValid) {
		    validUntilText.setTextColor(getResources().getColor(R.color.screen_ticket_red));
		}

		if (t.getOrderredOn() != null) {
			String orderedOn = String.format(getResources().getString(R.string.screen_ticket_ordered_on), DateFormat.format("dd.MM.yyyy kk:mm", t.getOrderredOn()));
			((TextView) view.findViewById(R.id.screen_ticket_ordered_on)).setText(orderedOn);

			// Integer division truncates to whole minutes, e.g. an order placed 3 min 40 s ago
			// gives 3; an order time in the future gives a negative value.
			timeDif = (new Date().getTime() - t.getOrderredOn().getTime()) / MINUTE;
			final TextView bookedAgo = (TextView) view.findViewById(R.id.screen_ticket_ordered_on_tip);
			bookedAgo.setVisibility(View.VISIBLE);
			
			// From 1 to 10 minutes the singular text is used only for exactly 1; any pending tick
			// is removed before a new one is scheduled, so repeated showTicket calls don't stack
			// timers.
			if (timeDif > 0 && timeDif <= NOTIFICATION_PERIOD) {
				bookedAgo.setText(String.format(getResources().getString(timeDif == 1 ? R.string.screen_ticket_notif1 : R.string.screen_ticket_notif2), timeDif));
				handler.removeCallbacks(notifUpdateTask);
				handler.postDelayed(notifUpdateTask, MINUTE);
			} else if (timeDif == 0) {
				bookedAgo.setText(String.format(getResources().getString(R.string.screen_ticket_notif1), 1));
				handler.removeCallbacks(notifUpdateTask);
				handler.postDelayed(notifUpdateTask, MINUTE);
			} else {
				bookedAgo.setVisibility(View.GONE);
			    handler.removeCallbacks(notifUpdateTask);
			}
		}

		body = (ViewGroup) view.findViewById(R.id.screen_ticket_body);

		gestureDetector = new GestureDetector(getActivity(), tapListener);

		view.findViewById(R.id.screen_ticket_body_scroll).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				return gestureDetector.onTouchEvent(motionEvent);
			}
		});

		defaultDisplay = getActivity().getWindowManager().getDefaultDisplay();
		// One slot per child; slots for children that are not TextViews stay 0.
		initialSizes = new float[body.getChildCount()];
		((TextView) body.getChildAt(0)).getTextSize();
		
		// With realHeight 16, minRatio is about 0.94 and maxRatio about 1.33, so physically taller
		// screens get larger text.
		minRatio = (float) (realHeight / 17);
		maxRatio = (float) (realHeight / 12);

		for (int i = 0; i < body.getChildCount(); i++) {
			TextView child = null;

			try {
				// A child that is not a TextView throws ClassCastException here and is skipped.
				child = (TextView) body.getChildAt(i);
			} catch (Exception ex) {
				continue;
			}

			initialSizes[i] = child.getTextSize();
			// Pixel units are used so the value read from getTextSize is multiplied and applied
			// without another density conversion.
			child.setTextSize(TypedValue.COMPLEX_UNIT_PX, initialSizes[i] * minRatio);
		}
		

		View grad;
		
		// Only the gradient matching the validity flag stays visible and gets the animation.
		if (ticketValid) {
		    grad = view.findViewById(R.id.screen_ticket_gradient_valid);
		    view.findViewById(R.id.screen_ticket_gradient_invalid).setVisibility(View.GONE);
		} else {
		    grad = view.findViewById(R.id.screen_ticket_gradient_invalid);
		    view.findViewById(R.id.screen_ticket_gradient_valid).setVisibility(View.GONE);
		}
		
	    // Slides the gradient left by twice its own width over 2 s, linearly, restarting
	    // endlessly.
	    TranslateAnimation anim = new TranslateAnimation(
	              Animation.RELATIVE_TO_SELF, 0f, 
	              Animation.RELATIVE_TO_SELF, -2f, 
	              Animation.RELATIVE_TO_SELF, 0f, 
	              Animation.RELATIVE_TO_SELF, 0f);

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
	 * Advances timeDif and rewrites the hint, re-posting itself only while timeDif stays within 0
	 * to NOTIFICATION_PERIOD; after ten minutes the hint is blanked and ticking stops. If
	 * getActivity() returns null, nothing is updated and nothing is re-posted.
	 */
	private final Runnable notifUpdateTask = new Runnable() {
		@Override
		public void run() {
			// update the timeDif * vars
			timeDif++;

			// update the UI to reflect these changes
            Activity act = getActivity();

            if (act != null) {
                if (timeDif > 0 && timeDif <= NOTIFICATION_PERIOD) {

                    act.runOnUiThread(new Runnable() {
                        public void run() {
                            TextView bookedAgo = (TextView) view.findViewById(R.id.screen_ticket_ordered_on_tip);
                            if (bookedAgo != null) {
                                bookedAgo.setText(String.format(getResources().getString(timeDif == 1 ? R.string.screen_ticket_notif1 : R.string.screen_ticket_notif2), timeDif));
                            }
                        }
                    });

                    handler.postDelayed(notifUpdateTask, MINUTE);
                } else if (timeDif == 0) {

                    handler.postDelayed(notifUpdateTask, MINUTE);

                    act.runOnUiThread(new Runnable() {
                        public void run() {
                            TextView bookedAgo = (TextView) view.findViewById(R.id.screen_ticket_ordered_on_tip);
                            if (bookedAgo != null) {
                                bookedAgo.setText(String.format(getResources().getString(R.string.screen_ticket_notif1), 1));
                            }
                        }
                    });

                } else {

                    act.runOnUiThread(new Runnable() {
                        public void run() {
                            TextView bookedAgo = (TextView) view.findViewById(R.id.screen_ticket_ordered_on_tip);
                            if (bookedAgo != null) {
                                bookedAgo.setText("");
                            }
                        }
                    });
                }
            }
		}
	};

	GestureDetector gestureDetector;
	/**
	 * Single taps alternate between maxRatio and minRatio, starting with enlargement because
	 * zoomed begins false; each size is recomputed from initialSizes.
	 */
	GestureDetector.OnGestureListener tapListener = new GestureDetector.SimpleOnGestureListener() {

		private boolean zoomed = false;

		@Override
		public boolean onSingleTapUp(MotionEvent e) {

			float ratio;
			
			if (zoomed) {
				ratio = minRatio;
			} else {
				ratio = maxRatio;
			}

			for (int i = 0; i < body.getChildCount(); i++) {
				TextView child = null;

				try {
					child = (TextView) body.getChildAt(i);
				} catch (Exception ex) {
					continue;
				}

				child.setTextSize(TypedValue.COMPLEX_UNIT_PX, initialSizes[i] * ratio);
			}

			zoomed = !zoomed;
			return super.onSingleTapUp(e);
		}
	};
}
