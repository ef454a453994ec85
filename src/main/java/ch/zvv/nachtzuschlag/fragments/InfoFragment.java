/*
 * Builds the about screen: the app's version name is placed into an HTML string resource and
 * rendered into a text view. The text is made clickable by the standard link detection and by two
 * resource-defined patterns, each of whose matches links to a fixed URL from resources. The
 * inflated view is kept in a field and reused on later calls.
 */
package ch.zvv.nachtzuschlag.fragments;

import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import ch.zvv.nachtzuschlag.R;
import ch.zvv.nachtzuschlag.activities.MainActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InfoFragment extends DefaultSherlockFragment
{
	/**
	 * The root view for this Fragment.
	 */
	private View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{

		// On a repeat call the cached view is detached from its previous parent, which must be a
		// FrameLayout, so it can be returned and attached again.
		if (view == null)
		{
			view = inflater.inflate(R.layout.mobile_coupon_about, container, false);
		}
		else
		{
			FrameLayout parent = (FrameLayout) view.getParent();
			parent.removeView(view);
		}

		TextView textView = (TextView) view.findViewById(R.id.couponAboutView);
		String versionName = "";

		try
		{
			// If the package lookup fails, the version is left blank in the text.
			versionName = getActivity().getPackageManager().getPackageInfo(
					getActivity().getPackageName(), 0).versionName;
		}
		catch (PackageManager.NameNotFoundException e1)
		{
			e1.printStackTrace();
		}

		String text = String.format(getResources().getString(R.string.coupon_about_part, versionName),"");
		Spanned styledText = Html.fromHtml(text);
		textView.setText(styledText);
		textView.setMovementMethod(LinkMovementMethod.getInstance());
		Linkify.addLinks(textView, Linkify.ALL);
		textView.setLinkTextColor(Color.BLACK);

		// Accepts every match, so each occurrence of a pattern becomes a link.
		Linkify.MatchFilter matchFilter = new Linkify.MatchFilter()
		{
			@Override
			public final boolean acceptMatch(CharSequence s, int start, int end)
			{
				return true;
			}
		};
		// Ignores the matched text and returns the same resource URL for every match.
		Linkify.TransformFilter xsmartTransformFilter = new Linkify.TransformFilter()
		{
			@Override
			public final String transformUrl(final Matcher match, String url)
			{
				return getResources().getString(R.string.xsmart_url);
			}
		};
		
		Linkify.TransformFilter technologyTransformFilter = new Linkify.TransformFilter()
		{
			@Override
			public final String transformUrl(final Matcher match, String url)
			{
				return getResources().getString(R.string.technology_consulting_url);
			}
		};

		Pattern xsmartPattern = Pattern.compile(getResources().getString(R.string.xsmart_pattern));
		Pattern technologyPattern = Pattern.compile(getResources().getString(R.string.technology_consulting_pattern));
		
		String scheme = "http://";

		Linkify.addLinks(textView, technologyPattern, scheme,matchFilter, technologyTransformFilter);
		Linkify.addLinks(textView, xsmartPattern, scheme,matchFilter, xsmartTransformFilter);

		((MainActivity) getActivity()).getSupportActionBar().setTitle(R.string.info);

		return view;
	}
}
