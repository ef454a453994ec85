/*
 * Shows one contest coupon: its picture and HTML description, plus a join button that swaps the
 * description for the external contest page. The coupon comes from the shared coupon store by the
 * code passed in the arguments, with the first coupon of the location named "External" as the
 * fallback. Opening the page sends the app token, coupon number and campaign id. When that page
 * navigates to the fixed finish URL, a coupon-list refresh task is started with the Messenger
 * taken from the arguments, and the screen is closed.
 */
package ch.zvv.nachtzuschlag.fragments;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Messenger;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import ch.zvv.nachtzuschlag.MobileCouponModule;
import ch.zvv.nachtzuschlag.R;
import ch.zvv.nachtzuschlag.activities.MainActivity;
import ch.zvv.nachtzuschlag.beans.Coupon;
import ch.zvv.nachtzuschlag.beans.Coupons;
import ch.zvv.nachtzuschlag.beans.Location;
import ch.zvv.nachtzuschlag.services.AsyncTaskParams;
import ch.zvv.nachtzuschlag.services.GetCouponsListAsyncTask;
import ch.zvv.nachtzuschlag.services.RequestFields;
import ch.zvv.nachtzuschlag.utils.BitmapStorage;
import ch.zvv.nachtzuschlag.utils.LocationFilter;
import ch.zvv.nachtzuschlag.widget.SpinnerPopUp;

import com.miravel.api.util.StringUtils;
import com.flurry.android.FlurryAgent;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class CampaignDescriptionFragment extends DefaultSherlockFragment
{
	private ImageView imageView;
	private String imageUrl;
	private Dialog loadingDialog;

	/**
	 * Holds the last picture scaled by CampaignImageAsyncLoader, kept at class level together with
	 * its source URL in contestImageUrl.
	 */
	private static Bitmap contestImage = null;
	private static String contestImageUrl;

	private static final String TAG = "CampaignDescriptionFragment";
	private Bitmap bitmap;
	private Coupon coupon;
	private BitmapStorage bitmapStorage;
	/**
	 * Messenger read from the "refreshCoupons" argument and handed to the refresh task, so the
	 * caller learns of the updated coupon list.
	 */
	private Messenger handler;

	/**
	 * Set once the finish URL has been handled, so later page starts for the same URL do not
	 * refresh and close the screen again.
	 */
	private boolean clicked = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		final View view = inflater.inflate(R.layout.campaign_description, container, false);

		FlurryAgent.logEvent("Ticket Tab: Contest opened");

		this.handler = getArguments().getParcelable("refreshCoupons");
		initCoupon(view);

		return view;
	}

	private void initCoupon(final View cpnview)
	{
		String code = getArguments().getString("keyCouponCodeInListToShow");

		Coupons applicationCoupons = MobileCouponModule.getInstance().getCoupons();
		List<Coupon> coupons = applicationCoupons.getCouponsByCode(code);
		// Only the first coupon with the code is used; a null or empty match falls through to the
		// fallback.
		if ((coupons != null) && !coupons.isEmpty()) {
			coupon = coupons.get(0);
		} else {
			// fall back to the first coupon of the external location
			Location externalLocation = LocationFilter.findByLocationName("External");
			// The fallback needs the "External" location to exist and to hold at least one coupon;
			// otherwise the lookup or get(0) throws and the view is not built.
			List<Coupon> externalCoupons = MobileCouponModule.getInstance().getCoupons().getCouponsByLocationId(
					externalLocation.getLocationId());
			coupon = externalCoupons.get(0);
		}

		imageUrl = coupon.getImageUrl();
		init(cpnview);
		
		final WebView webview = (WebView) cpnview.findViewById(R.id.campaign_webview);
		// JavaScript is still off while the description is shown; it is only turned on when the
		// contest page is opened.
		webview.loadDataWithBaseURL(null, coupon.getDescription(), "text/html", "UTF-8", null);

		Button join = (Button) cpnview.findViewById(R.id.open_campaign);
		join.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					String appToken = MobileCouponModule.getInstance().getPreferences().getTicketsAppToken();

					webview.getSettings().setJavaScriptEnabled(true);
					// onPageStarted fires for every page the contest site loads, and each one
					// scrolls the surrounding ScrollView back to the top; only the finish URL
					// triggers the refresh.
					webview.setWebViewClient(new WebViewClient() {
							@Override
							public void onPageStarted(WebView view, String url, Bitmap favicon) {
								if (url.equals("http://localhost/external_zvv_campaign_finished") &&
									!clicked) {
									GetCouponsListAsyncTask task = new GetCouponsListAsyncTask();
									task.setHandler(handler);
									webview.setVisibility(View.INVISIBLE);
									// The refresh runs in the background while onBackPressed
									// closes this screen right away.
									task.execute(new AsyncTaskParams(getActivity()));
									getActivity().onBackPressed();
									clicked = true; // avoid sending this more than once
									FlurryAgent.logEvent("Ticket Tab: Contest finished registration");
								}

								final ScrollView scrollView = (ScrollView) cpnview.findViewById(R.id.scroll);

								scrollView.post(new Runnable()
									{
										@Override
										public void run()
										{
											scrollView.fullScroll(View.FOCUS_UP);
										}
									});
							}
						});

					// The parameters are appended directly, so EXTERNAL_CONTEST_URL must already
					// end with a query separator. For example, token T, coupon 123 and campaign 7
					// give ...appToken=T&couponNumber=123&campaignId=7.
					String url = RequestFields.EXTERNAL_CONTEST_URL + "appToken" + "=" + appToken
						+ "&couponNumber=" + coupon.getCpnCode() + "&" + "campaignId" + "="
						+ coupon.getCampaignId();

					Log.d(TAG, "loading url for coupon: " + coupon.getCpnCode());

					webview.loadUrl(url);

					// The picture and the join button are hidden and the placeholder shown, so the
					// web page takes over that area of the screen.
					ImageView image = (ImageView) CampaignDescriptionFragment.this.getView()
						.findViewById(R.id.capmaign_picture);
					image.setVisibility(View.GONE);

					RelativeLayout layout = (RelativeLayout) CampaignDescriptionFragment.this
						.getView().findViewById(R.id.open_campaign_layout);
					layout.setVisibility(View.GONE);

					CampaignDescriptionFragment.this.getView().findViewById(R.id.placeholder)
						.setVisibility(View.VISIBLE);
				}
			});
	}

	@Override
	public void onResume()
	{
		super.onResume();
		((MainActivity) getActivity()).updateMenuIcons();
	}

	/**
	 * Shows the in-memory bitmap if one is held; otherwise it hands imageUrl to the shared image
	 * loader, queued with post so it runs after the current UI work. A null or empty URL leaves
	 * the image view as inflated.
	 */
	public void init(View view)
	{
		imageView = (ImageView) view.findViewById(R.id.capmaign_picture);

		if (bitmap != null)
		{
			imageView.setImageBitmap(bitmap);
		}
		else
		{
			imageView.post(new Runnable()
			{
				@Override
				public void run()
				{
					if (!StringUtils.isEmpty(imageUrl))
					{
						MobileCouponModule.getInstance().getImageLoader()
								.displayImage(imageUrl, imageView, true);
					}
				}
			});
		}
	}

	/**
	 * Downloads the coupon picture off the UI thread while a loading dialog is shown, then scales
	 * it to the screen width and puts it in the picture view.
	 */
	class CampaignImageAsyncLoader extends AsyncTask<Void, Void, Bitmap>
	{

		@Override
		protected void onPreExecute()
		{
			showLoadingSpinner();
		}

		@Override
		protected Bitmap doInBackground(Void... params)
		{
			URL url = null;
			try
			{
				url = new URL(coupon.getImageUrl());
			}
			catch (MalformedURLException e)
			{

				e.printStackTrace();
			}
			Bitmap bmp = null;
			try (InputStream in = url.openConnection().getInputStream())
			{
				bmp = BitmapFactory.decodeStream(in);
			}
			catch (IOException e)
			{

				e.printStackTrace();
			}
			return bmp;
		}

		@Override
		protected void onPostExecute(Bitmap result)
		{
			try
			{
				int pWidth = result.getWidth();
				int pHeight = result.getHeight();
				DisplayMetrics displaymetrics = new DisplayMetrics();
				getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
				int width = displaymetrics.widthPixels;
				int newPictureWidth = width;
				// The height keeps the aspect ratio: a 400x300 image on a 1080-pixel-wide screen
				// becomes 1080x810.
				int newPictureHeight = (int) (pHeight * ((double) width / pWidth));
				Log.d("debug", "width: " + newPictureWidth + ", h: " + newPictureHeight);
				contestImage = Bitmap
						.createScaledBitmap(result, newPictureWidth, newPictureHeight, false);
				ImageView image = (ImageView) getView().findViewById(R.id.capmaign_picture);
				image.setImageBitmap(contestImage);
				contestImageUrl = coupon.getImageUrl();
			}
			catch (Exception e)
			{
				// A null download result, or a missing activity or view, ends up here, and the
				// placeholder icon replaces the picture.
				e.printStackTrace();
				ImageView image = (ImageView) getView().findViewById(R.id.capmaign_picture);
				image.setImageResource(R.drawable.no_photo_icon);
			}

			// The dialog is dismissed on both the success and the failure path.
			hideLoadingSpinner();

		}

	}

	private void showLoadingSpinner()
	{

		// Any dialog still showing is dismissed first, so only the newest one stays referenced in
		// loadingDialog.
		hideLoadingSpinner();
		loadingDialog = new SpinnerPopUp(getActivity());
		loadingDialog.show();
	}

	private void hideLoadingSpinner()
	{

		// Does nothing when no dialog was created or it is already closed.
		if (loadingDialog != null && loadingDialog.isShowing())
		{
			loadingDialog.dismiss();
		}
	}
}
