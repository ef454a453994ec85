package ch.zvv.nachtzuschlag.foursquare.fragment.wrapper;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import ch.zvv.nachtzuschlag.MobileCouponModule;
import ch.zvv.nachtzuschlag.R;
import ch.zvv.nachtzuschlag.utils.BitmapStorage;

import com.miravel.api.event.Event;
import com.miravel.api.event.EventType;
import com.miravel.api.event.common.ArgParameterType;
import com.miravel.api.event.common.handler.INotificationHandler;
import com.miravel.api.json.JsonHolder;
import com.miravel.api.json.impl.JsonHolderFactory;
import com.miravel.api.util.StringUtils;
import com.ixtaren.android.tasks.venues.FoursquareVenueFotosRequest;

/**
 * 
 * Class that handles the photo of a Foursquare venue.
 * 
 */
public class PhotoViewInitializator extends ViewInitializator implements
		INotificationHandler {

	private String venueID;

	private String imageUrl;

	private FoursquareVenueFotosRequest request;

	private Bitmap bitmap;

	private BitmapStorage bitmapStorage;

	private ImageView imageView;

	public PhotoViewInitializator(final Activity activity,
			final String venueID, final String imageUrl) {
		super(activity);
		this.venueID = venueID;
		this.imageUrl = imageUrl;
		this.bitmapStorage = new BitmapStorage();
	}

	@Override
	public void init(final View configView) {
		this.imageView = (ImageView) configView
				.findViewById(R.id.foursquare_location_image);

		// Show the bitmap directly if it is already available
		if (this.bitmap != null) {
			this.imageView.setImageBitmap(this.bitmap);
			return;
		}
		
		// Posting runs the load later on the UI thread instead of inside init, so init returns
		// before any image request starts.
		this.imageView.post(new Runnable() {

			@Override
			public void run() {
				// Load the image from our server if an url exist. If not we try to load it from
				// FoursquareVenueFotosRequest.
				if (!StringUtils.isEmpty(PhotoViewInitializator.this.imageUrl)) {
					MobileCouponModule.getInstance().getImageLoader()
							.displayImage(PhotoViewInitializator.this.imageUrl, PhotoViewInitializator.this.imageView, true);
				} else {
					// The request is kept in a field and this instance is its success handler.
					// Only REQUEST_SUCCESS is registered, so a failed request leaves the view
					// without an image.
					PhotoViewInitializator.this.request = new FoursquareVenueFotosRequest(
							PhotoViewInitializator.this.venueID,
							PhotoViewInitializator.this.getFoursquareAccessToken());
					PhotoViewInitializator.this.request.addNotificationHandler(
							EventType.REQUEST_SUCCESS,
							PhotoViewInitializator.this);
					PhotoViewInitializator.this.request.execute();
				}

			}
		});
	}
	
	@Override
	public void resetData() {
	}

	/**
	 * Expects the RESPONSE argument to be a JsonHolder with a "photos" object holding "count" and
	 * "groups". When count is zero or less, nothing is displayed.
	 */
	@Override
	public void onNotification(Event event) {
		// Extracts the json for the photos
		JsonHolder photos = ((JsonHolder) event
				.getValue(ArgParameterType.RESPONSE))
				.child(PhotoViewInitializator.Constants.PHOTOS);
		int counter = photos.child(PhotoViewInitializator.Constants.COUNT)
				.value().asInteger();

		if (counter > 0) {
			JsonHolder photoHolder = this.findItem(this
					.findGroup(
							photos.child(PhotoViewInitializator.Constants.GROUPS))
					.child(PhotoViewInitializator.Constants.ITEMS));

			// findItem returns null when there is no public photo
			if (photoHolder != null && photoHolder.isAtom()) {
				String prefix = photoHolder
						.child(PhotoViewInitializator.Constants.PREFIX).value()
						.asString();
				// The URL asks for a photo as wide as the view currently is. For example, a width
				// of 320 builds prefix + "width320" + suffix. A width of 0 goes into the URL
				// unchanged.
				int resolution = this.imageView.getWidth();

				String suffix = photoHolder
						.child(PhotoViewInitializator.Constants.SUFFIX).value()
						.asString();
				MobileCouponModule
						.getInstance()
						.getImageLoader()
						.displayImage(
								prefix + PhotoViewInitializator.Constants.WIDTH
										+ resolution + suffix, this.imageView,
								false);
			}
		}
	}

	/**
	 * 
	 * Find the Group in the request, which we use for the picture.
	 * 
	 */
	private JsonHolder findGroup(JsonHolder groups) {
		// Returns the first group of type "venue" with a positive count. If no such group exists,
		// it returns the last group with a positive count. If no group has a positive count, it
		// returns the holder created from null.
		JsonHolder resultHolder = JsonHolderFactory.createHolder(null);
		
		for (int cnt = 0; cnt < groups.length(); cnt++) {
			// Search the correct group, which is the venue group.
			JsonHolder groupsItem = groups.at(cnt);
			// Only taken when there is a non-empty result from this group
			if (groupsItem.child(PhotoViewInitializator.Constants.COUNT)
					.value().asInteger() > 0) {
				resultHolder = groupsItem;
				JsonHolder groupType = groupsItem
						.child(PhotoViewInitializator.Constants.TYPE);
				if (PhotoViewInitializator.Constants.VENUE
						.equalsIgnoreCase(groupType.value().asString())) {
					break;
				}
			}
		}

		return resultHolder;
	}

	/**
	 * 
	 * Find the Item in the request, which we use for the picture.
	 * 
	 */
	private JsonHolder findItem(JsonHolder items) {
		// Returns the first item whose visibility is "public", ignoring case, or null when no item
		// matches.
		JsonHolder resultHolder = null;
		JsonHolderFactory.createHolder(null);
		for (int cnt = 0; cnt < items.length(); cnt++) {
			JsonHolder item = items.at(cnt);
			if (PhotoViewInitializator.Constants.PUBLIC
					.equalsIgnoreCase(item.child(
							PhotoViewInitializator.Constants.VISIBILITY)
							.value().asString())) {
				resultHolder = item;
				break;
			}
		}

		return resultHolder;
	}

	/**
	 * This inner Class holds the constants for the JSON parser.
	 * 
	 */
	private class Constants {

		public static final String COUNT = "count";
		public static final String GROUPS = "groups";
		public static final String TYPE = "type";
		public static final String VENUE = "venue";
		public static final String VISIBILITY = "visibility";
		public static final String PUBLIC = "public";
		public static final String PREFIX = "prefix";
		public static final String SUFFIX = "suffix";
		public static final String WIDTH = "width";
		public static final String PHOTOS = "photos";
		public static final String ITEMS = "items";

	}
}
