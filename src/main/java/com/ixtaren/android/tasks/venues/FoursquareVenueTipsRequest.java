/*
 * Lists a venue's tips or adds one, depending on the arguments given to doInBackground. A
 * cancellable progress dialog is shown from onPreExecute until onPostExecute. Replies are parsed
 * into Tip objects and sent with REQUEST_SUCCESS, and a non-200 meta.code sends REQUEST_FAILED
 * with meta.errorDetail.
 */
package com.ixtaren.android.tasks.venues;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.miravel.api.event.Event;
import com.miravel.api.event.EventType;
import com.miravel.api.event.common.ArgParameter;
import com.miravel.api.event.common.ArgParameterType;
import com.miravel.api.json.JsonHolder;
import com.ixtaren.android.HttpParam;
import com.ixtaren.android.model.Tip;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FoursquareVenueTipsRequest extends FoursquareVenueDetailsRequest {
	
	public static final String ADD_TIP_URL = "https://api.ixtaren.com/v2/tips/add";

	/**
	 * A single added tip is inserted at the front and listed tips are appended in order, and this
	 * same list is passed in every success event.
	 */
	private List<Tip> tips = new ArrayList<>();

	private Context context;
	private String tipsMsg;
	private ProgressDialog mProgress;
	/**
	 * Must be set before the dialog can be cancelled, since the cancel listener calls run on it
	 * directly.
	 */
	public Runnable onCancel;

	public FoursquareVenueTipsRequest(Context context, String venueID, String accessToken, String tipsMsg) {
		super(venueID, accessToken);
		this.context = context;
		this.tipsMsg = tipsMsg;
	}

	private JsonHolder add(String text, String url, String broadcast) {
		HttpParam venueId = new HttpParam("venueId", venueID);
		HttpParam textItem = new HttpParam("text", text);
		HttpParam urlItem = new HttpParam("url", url);
		HttpParam broadcastItem = new HttpParam("broadcast", broadcast);
		return getConnection().postMethod(ADD_TIP_URL, venueId, textItem, urlItem, broadcastItem);
	}
	
	@Override
	protected void onPreExecute() {
		mProgress = new ProgressDialog(context);
		mProgress.setCancelable(true);
		mProgress.setMessage(tipsMsg);
		mProgress.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				try {
					onCancel.run();
					this.finalize();
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		});
		mProgress.show();
		super.onPreExecute();
	}

	@Override
	protected JsonHolder doInBackground(Object... params) {
		// Exactly three String arguments, in the order text, url, broadcast, add a tip. A null
		// array or any other count fetches the venue's tips instead.
		if (params != null && params.length == 3) {
			return add((String) params[0], (String) params[1], (String) params[2]);
		} else {
			return getConnection().getMethod(URL + venueID + "/tips");
		}
	}

	@Override
	protected void onPostExecute(JsonHolder result) {
	    // Dismissed before the null check so that the dialog also closes when there is no result.
	    mProgress.dismiss();
		if (result != null) {
			if (result.child("meta.code").value().asInteger() == 200) {
				// An add reply carries response.tip, and a list reply carries response.tips.items
				// instead.
				if (result.child("response").hasChild("tip")) {
					JsonHolder item = result.child("response.tip");
					Tip tip = this.parseTipItem(item);
					tips.add(0, tip);
				} else {
					JsonHolder items = result.child("response.tips.items");
					for (int i = 0; i < items.length(); i++) {
						Tip tip = parseTipItem(items.at(i));
						tips.add(tip);
					}
				}
				fireEvent(new Event(EventType.REQUEST_SUCCESS, new ArgParameter(ArgParameterType.TIPS, tips)));
			} else {
				fireEvent(new Event(EventType.REQUEST_FAILED, new ArgParameter(ArgParameterType.MESSAGE, result.child("meta.errorDetail").value().asString())));
			}
		}
	}
	
	private Tip parseTipItem(JsonHolder item) {
		Tip tip = new Tip();
		// createdAt holds seconds and is multiplied in long arithmetic to get milliseconds, so
		// 1700000000 becomes 1700000000000.
		tip.setCreatedAt(new Date(1000 * Long.parseLong(item.child("createdAt").value().asString())));
		tip.setText(item.child("text").value().asString());

		tip.setFirsname(item.child("user.firstName").value().asString());
		tip.setLastName(item.child("user.lastName").value().asString());
		tip
				.setPrefixPhotoUrl(item.child("user.photo.prefix").value().asString());
		tip
				.setSuffixPhotoUrl(item.child("user.photo.suffix").value().asString());
		return tip;
	}

}
