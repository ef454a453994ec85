/*
 * Binds a list of coupons to rows that show the licence holder's name and logo, the coupon title,
 * value, validity range and a viewed marker. Rows cache their child views in a CouponHolder tag,
 * so recycled rows skip the lookups. In edit mode each row shows a checkbox whose state is written
 * straight to its Coupon, and setEdit redraws all rows when the mode changes. The adapter keeps
 * its own coupon list, replaced through setData, and overrides the count and item lookups to use
 * it instead of ArrayAdapter's storage.
 */
package ch.zvv.nachtzuschlag.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import ch.zvv.nachtzuschlag.MobileCouponModule;
import ch.zvv.nachtzuschlag.R;
import ch.zvv.nachtzuschlag.beans.Coupon;
import ch.zvv.nachtzuschlag.beans.LicenceHolder;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;

public class CouponsArrayAdapter extends ArrayAdapter<Coupon> {

    /**
     * Cached child views of one row, stored as the row's tag.
     */
    static class CouponHolder {
        TextView titleTextView;
        TextView subtitleTextView;
        TextView optionTextView;
        ImageView logoImageView;
        ImageView statusImageView;
        TextView validTextView;
        TextView valueTextView;
        CheckBox checkBox;
    }

    private Context context;
    private List<Coupon> coupons;
    private int layoutResourceId;
    private boolean editMode;
    private LayoutInflater inflater;

    public CouponsArrayAdapter(Context context, int layoutResourceId, int textViewResourceId, List<Coupon> coupons, boolean editMode) {
        // No list is passed to the superclass; the overridden getCount, getItem and getPosition
        // read the coupons field instead.
        super(context, layoutResourceId, textViewResourceId);
        this.coupons = coupons == null ? new LinkedList<Coupon>() : coupons;
        this.context = context;
        this.layoutResourceId = layoutResourceId;
        this.editMode = editMode;
        // The cast requires the context to be an Activity.
        inflater = ((Activity) context).getLayoutInflater();
    }

    public void setEdit(boolean editMode) {
        // Only a real change of mode triggers a redraw.
        if (this.editMode != editMode) {
            this.editMode = editMode;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return coupons.size();
    }

    @Override
    public Coupon getItem(int position) {
        return coupons.get(position);
    }

    @Override
    public int getPosition(Coupon item) {
        return coupons.indexOf(item);
    }

    /**
     * Unlike the constructor, this keeps a null argument as it is, so callers must pass a list.
     */
    public void setData(List<Coupon> coupons) {
        this.coupons = coupons;
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View row, ViewGroup parent) {
        CouponHolder holder = null;
        if (row == null) {
            row = inflater.inflate(layoutResourceId, parent, false);

            // parent or any view on the row look the same
            row.setBackgroundResource(R.drawable.selector_layout_grey_gradient);

            // holder class
            holder = new CouponHolder();
            holder.titleTextView = (TextView) row.findViewById(R.id.row_coupon_titleTextView);
            holder.subtitleTextView = (TextView) row.findViewById(R.id.row_coupon_descriptionTextView);
            holder.optionTextView = (TextView) row.findViewById(R.id.row_coupon_optionTextView);
            holder.logoImageView = (ImageView) row.findViewById(R.id.row_coupon_logoImageView);
            holder.statusImageView = (ImageView) row.findViewById(R.id.row_coupon_statusImageView);
            holder.validTextView = (TextView) row.findViewById(R.id.row_coupon_validTextView);
            holder.valueTextView = (TextView) row.findViewById(R.id.row_coupon_valueTextView);
            holder.checkBox = (CheckBox) row.findViewById(R.id.row_coupon_checkBox);

            // tag
            row.setTag(holder);
        } else {
            holder = (CouponHolder) row.getTag();
        }

        final Coupon coupon = coupons.get(position);

        MobileCouponModule mod = MobileCouponModule.getInstance();

        LicenceHolder licenceHolder = coupon.getLicenceHolder();
        // A coupon without a licence holder shows a blank title and logo. It also asks the module
        // to relink coupons to licence holders from the metadata and to update its data.
        if (licenceHolder == null) {
            holder.titleTextView.setText("");
            holder.logoImageView.setImageDrawable(null);
            mod.getCoupons().updateCouponsLicenceHolder(mod.getMetadata());
            mod.updateData();
        } else {
            holder.titleTextView.setText(licenceHolder.getName());
            mod.getImageLoader().displayImage(licenceHolder.getLogo(), holder.logoImageView, false);
        }

        // subtitle
        holder.subtitleTextView.setText(coupon.getTitle());

        // option
        if (coupon.isCpnTypeAbsolute()) {
        		holder.optionTextView.setVisibility(View.VISIBLE);
        		holder.optionTextView.setText(R.string.ticket_checkout_price_chf);
        } else {
            holder.optionTextView.setVisibility(View.INVISIBLE);
        }
        
        // value
        holder.valueTextView.setText(coupon.getCpnValue());

        // valid
        String validFromTo = context.getResources().getString(R.string.coupons_tab_valid, coupon.getCpnValidFrom(context), coupon.getCpnValidTo(context));
        holder.validTextView.setText(validFromTo);

        // viewed or not
        if (!coupon.isViewed()) {
            // Unviewed coupons show the status icon as background. Viewed ones get a transparent
            // background, which also resets a recycled row.
            holder.statusImageView.setBackgroundResource(R.drawable.coupons_icon_status);
        } else {
            holder.statusImageView.setBackgroundColor(Color.TRANSPARENT);
        }

        // checkbox
        if (!editMode) {
            row.setClickable(false);
            row.setFocusable(false);
            holder.checkBox.setVisibility(View.GONE);
        } else {
            holder.checkBox.setVisibility(View.VISIBLE);
            // The new listener is attached before setChecked, so the state change on a recycled
            // checkbox writes to this row's coupon, not the one the row last showed. It writes
            // back the coupon's own value, so nothing changes.
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    coupon.setChecked(isChecked);
                }
            });

            holder.checkBox.setChecked(coupon.isChecked());
            row.setClickable(true);
            row.setFocusable(true);
        }

        return row;
    }

    /**
     * Loads a drawable from a URL by reading its content as a stream. A malformed URL or any IO
     * error yields null.
     */
    static Drawable ImageOperations(Context ctc, String url) {
        Drawable d = null;
        try {
            d = Drawable.createFromStream((InputStream) fetch(url), "src");
        } catch (MalformedURLException e) {
        } catch (IOException e) {
        }
        return d;
    }

    static Object fetch(String address) throws MalformedURLException, IOException {
        URL url = new URL(address);
        // URL.getContent returns an object whose type depends on the URL's content handler;
        // ImageOperations casts it to InputStream.
        return url.getContent();
    }

}
