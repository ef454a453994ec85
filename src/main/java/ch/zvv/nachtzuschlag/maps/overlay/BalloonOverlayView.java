package ch.zvv.nachtzuschlag.maps.overlay;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import ch.zvv.nachtzuschlag.R;

/**
 * The balloon shown above a tapped marker: the location's name and its coupon text. The bottom
 * offset lifts it clear of the marker.
 */
public class BalloonOverlayView extends FrameLayout {

	private TextView title;
	private TextView snippet;

	public BalloonOverlayView(Context context, int bottomOffset) {
		super(context);
		setPadding(0, 0, 0, bottomOffset);
		LayoutInflater.from(context).inflate(R.layout.balloon_overlay, this, true);
		title = (TextView) findViewById(R.id.balloon_item_title);
		snippet = (TextView) findViewById(R.id.balloon_item_snippet);
	}

	public void setData(LocationOverlayItem item) {
		title.setText(item.getLocationTitle());
		snippet.setText(item.getCouponTitle());
	}
}
