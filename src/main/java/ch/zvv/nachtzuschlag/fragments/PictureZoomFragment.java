/*
 * Shows one image enlarged: the URL passed in the arguments under KEY_IMAGE_URL is handed to the
 * shared image loader for the zoom view. The fragment also registers that it has options menu
 * entries.
 */
package ch.zvv.nachtzuschlag.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import ch.zvv.nachtzuschlag.MobileCouponModule;
import ch.zvv.nachtzuschlag.R;

public class PictureZoomFragment extends DefaultSherlockFragment
{

	public static final String KEY_IMAGE_URL = "keyImageUrl";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		setHasOptionsMenu(true);

		RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.picture_zoom, container,
				false);

		ImageView imageView = (ImageView) view.findViewById(R.id.pictureZoomImageView);

		MobileCouponModule.getInstance().getImageLoader()
				.displayImage(getArguments().getString(KEY_IMAGE_URL), imageView, false);

		return view;
	}

}
