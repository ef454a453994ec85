/*
 * Shows one coupon at a time from a list chosen by the filter type in the fragment arguments. The
 * user can page through that list, enlarge the coupon's QR code, delete it, share it by mail or
 * Facebook, and, when the coupon belongs only to one special location, redeem it for a ticket.
 * onAttach keeps the activity, onCreate reads resources and connects a location client whose
 * callback gives distances to the module's locations, and onCreateView binds the views into a
 * CouponHolder before filling them. Redeeming sends a request to NetService carrying a Messenger;
 * the use-coupon reply refreshes the coupons and starts a night-supplement check, whose reply
 * stores the ProductInfo that the confirmation dialog hands on. The current position and scroll
 * offset are saved to preferences in onPause and read back when the list is set up.
 */
package ch.zvv.nachtzuschlag.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import ch.zvv.nachtzuschlag.MobileCouponApplication;
import ch.zvv.nachtzuschlag.MobileCouponModule;
import ch.zvv.nachtzuschlag.Observer;
import ch.zvv.nachtzuschlag.R;
import ch.zvv.nachtzuschlag.activities.MainActivity;
import ch.zvv.nachtzuschlag.beans.Coupon;
import ch.zvv.nachtzuschlag.beans.Coupons;
import ch.zvv.nachtzuschlag.beans.Location;
import ch.zvv.nachtzuschlag.listeners.ScaleAnimationListener;
import ch.zvv.nachtzuschlag.listeners.ShineParentBackgroundTouchListener;
import ch.zvv.nachtzuschlag.services.AsyncTaskParams;
import ch.zvv.nachtzuschlag.services.GetCouponsListAsyncTask;
import ch.zvv.nachtzuschlag.services.NetService;
import ch.zvv.nachtzuschlag.utils.QRCodeUtils;
import ch.zvv.nachtzuschlag.webservice.beans.CheckNightSupplementRequest;
import ch.zvv.nachtzuschlag.webservice.beans.CheckNightSupplementResponse;
import ch.zvv.nachtzuschlag.webservice.beans.ProductInfo;
import ch.zvv.nachtzuschlag.webservice.beans.ServerException;
import ch.zvv.nachtzuschlag.webservice.beans.UseCouponRequest;
import ch.zvv.nachtzuschlag.webservice.beans.UseCouponResponse;
import ch.zvv.nachtzuschlag.webservice.enums.Language;
import ch.zvv.nachtzuschlag.widget.SpinnerPopUp;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;

import java.util.List;
import java.util.Locale;

public class TabCouponDetailsFragment extends DefaultSherlockFragment implements Observer,
        GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener {
    /**
     * Length in milliseconds of the horizontal collapse started by rotateCode; the same value is
     * handed to ScaleAnimationListener together with the translate delta.
     */
    private static final int SCALE_ANIMATION_DURATION = 250;
    private static final int TRANSLATE_ANIMATION_DELTA_Y = 20;
    private static final int TRANSLATE_ANIMATION_DURATION = 300;
    /**
     * Longest location name kept whole; a longer name is cut to 17 characters plus "...", so a
     * 25-character name becomes 20 characters.
     */
    private static final int MAX_LENGTH_LOCATION_NAME = 19;
    /**
     * Set in onCreate and cleared in onDestroy, so it refers to a fragment only between those two
     * calls.
     */
    public static TabCouponDetailsFragment instance;

    public static final String NEAREST_LOCATION_ID = "nearestLocationId";

    /**
     * Created once by setUpLocationClientIfNeeded, with this fragment as both its connection
     * callback and its failure listener.
     */
    private LocationClient locationClient;

    /**
     * The coupon on screen, kept equal to coupons.get(positionOfCouponToShow) by setUpCouponsData
     * and by the paging buttons.
     */
    private Coupon coupon;

    /**
     * Assigned in onAttach, which runs before onCreate, so onCreate can read resources through it.
     */
    private MainActivity mainActivity;
    /**
     * True while the large QR screen replaces the scroll view; the small QR click sets it, and
     * both hideQr and every setUpCouponDetails clear it.
     */
    public boolean qrShowing;
    private int displayWidth;
    private View view;
    private CouponHolder holder;
    /**
     * Index into coupons of the shown coupon; restored from preferences for each filter type,
     * clamped to the last index, and saved again in onPause.
     */
    private int positionOfCouponToShow;
    private List<Coupon> coupons;
    /**
     * Size of coupons at setup, used for the clamp and for the paging range checks and button
     * states.
     */
    private int listSize;
    private Resources resources;

    /**
     * ProductInfo from the latest night-supplement reply; the OK button of the redeem dialog puts
     * it into the next fragment's arguments.
     */
    private ProductInfo productInfo;

    /**
     * Becomes true once onConnected has passed a last known position to the locations.
     */
    private boolean distancesWasSet = false;

    /**
     * Receives NetService replies; msg.what carries the resp_id sent with the request. The Handler
     * is built with no looper argument, so it runs on the looper of the thread that constructs the
     * fragment.
     */
    private Messenger netHandler = new Messenger(new Handler() {
        @Override
        public void handleMessage(Message msg) {
            MainActivity activity = (MainActivity) getActivity();
            // An error counts only when it has a name; in that case its details are toasted and
            // msg.what is not looked at.
            ServerException error = (ServerException) msg.getData().getSerializable("error");
            // Both requests show the spinner, so every reply hides it, and this happens before the
            // activity check so a late reply does not leave it up.
            hideLoadingSpinner();
            // A reply that arrives after the fragment has left its activity has no screen to use.
            if (activity == null)
                return;
            if (error != null && error.getName() != null) {
                Toast.makeText(getActivity(), error.getDetails(), Toast.LENGTH_LONG).show();
            } else {
                switch (msg.what) {
                    case TicketDetailFragment.CHECK_TICKETS:
                        // Night-supplement reply: only stores productInfo for the dialog below and
                        // shows nothing.
                        CheckNightSupplementResponse resp = msg.getData().getParcelable("response");
                        productInfo = resp.getProductInfo();
                        break;

                    // 6 is the resp_id that callUseCoupon puts in its intent, so this branch
                    // handles the use-coupon reply.
                    case 6:
                        UseCouponResponse response = msg.getData().getParcelable("response");
                        // refresh my coupons
                        new GetCouponsListAsyncTask().execute(new AsyncTaskParams(activity));

                        // Starts a second request before the dialog opens. The OK handler reads
                        // productInfo only when pressed, so it passes whatever the latest
                        // night-supplement reply has stored by then.
                        checkNightSupplement();

                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                                activity);

                        alertDialogBuilder.setTitle(response.getTitle());
                        // Not cancelable, so the dialog closes only through OK, and OK always runs
                        // the navigation below.
                        alertDialogBuilder
                                .setMessage(response.getText())
                                .setCancelable(false)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int id) {
                                        // Participation is saved in preferences before the ticket
                                        // fragment is opened.
                                        MobileCouponApplication.getPreferences().setParticipate(true);
                                        TicketCouponsActionsFragment fragment = new TicketCouponsActionsFragment();
                                        Bundle bundle = new Bundle();
                                        bundle.putParcelable("productInfo", productInfo);
                                        fragment.setArguments(bundle);
                                        FragmentManager fragmentManager = mainActivity.getSupportFragmentManager();
                                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                                        fragmentTransaction.setCustomAnimations(R.anim.enter, R.anim.exit);
                                        // Replaces whichever container the activity reports as
                                        // current, then records the new fragment in the activity's
                                        // own stack and as the current fragment id.
                                        fragmentTransaction.replace(mainActivity.getCurrentFragmentId(),
                                                fragment, null).commit();
                                        mainActivity.addFragmentToStack(fragment);
                                        mainActivity.setCurrentFragmentId(fragment.getId());

                                        dialog.dismiss();
                                    }
                                });


                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();
                        break;
                }
            }
        }
    });

    /**
     * Depends on mainActivity from onAttach; it also starts connecting the location client on
     * every creation.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resources = mainActivity.getResources();
        setUpLocationClientIfNeeded();
        instance = this;
    }

    /**
     * Registers with the module as soon as the fragment is built, and onDestroy unregisters it, so
     * module notifications reach updateData during the fragment's whole life.
     */
    public TabCouponDetailsFragment() {
        MobileCouponModule.getInstance().registerObserver(this);
    }

    /**
     * Holds the views found in initialiseUIElements plus the validLocation flag written by
     * setLocation; rotateCode also passes it to ScaleAnimationListener.
     */
    public static class CouponHolder {
        TextView titleTextView;
        TextView discountTextView;
        TextView descriptionTextView;
        ImageView logoImageView;
        TextView vendorLocationTextView;
        TextView distanceTextView;
        Button redeemCouponButton;
        TextView validFromToTextView;
        TextView couponCodeTextView;
        public ImageView qrCode;
        ImageView vendorImageView;
        TextView moreInformationTextView;
        RelativeLayout mapDetailsLayout;
        ImageButton previousButton;
        ImageButton nextButton;
        ImageButton deleteButton;
        ImageButton shareButton;
        ScrollView scrollView;

        public LinearLayout reverseCodeLayout;
        public LinearLayout codeLayout;
        public View dottedLineView;
        public View bufferView;
        /**
         * Cleared when the coupon has no location ids, when locations are not loaded, when no
         * listed location is found, when the first one or the licence holder is null, or when the
         * coupon's only location is the special one.
         */
        boolean validLocation;
        TextView qrInfo1;
        TextView qrInfo2;
        TextView qrCodeText;
        View qrCodeScreenContainer;
        ImageView qrCodeBig;
        View redeemCouponForTicket;
    }

    /**
     * The position is saved under the current filter type, so each list reopens at its own coupon,
     * while the scroll offset is saved without a filter type.
     */
    @Override
    public void onPause() {
        super.onPause();
        MobileCouponModule.getInstance().getPreferences()
                .saveCouponNumberToShow(getKeyFilterType(), positionOfCouponToShow);
        MobileCouponModule.getInstance().getPreferences().saveCouponScrollPosition(holder.scrollView.getScrollY());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MobileCouponModule.getInstance().removeObserver(this);
        instance = null;
    }

    /**
     * The display width is read first because setUpCouponDetails sizes the small QR code from it,
     * and the views are bound before setUpCouponsData fills them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        view = inflater.inflate(R.layout.coupon, container, false);
        WindowManager wm = (WindowManager) mainActivity.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        displayWidth = display.getWidth();
        initialiseUIElements(view);
        boolean setup = setUpCouponsData();
        // When no coupon can be shown, setUpCouponsData has already called onBackPressed, so no
        // view is returned.
        if (!setup) {
            return null;
        }
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(R.string.details_title);
        return view;
    }

    /**
     * Picks the coupon list for the filter type, restores and clamps the saved position, and shows
     * that coupon. It returns false after calling onBackPressed when the list is null or empty or
     * the chosen element is null.
     */
    private boolean setUpCouponsData() {
        String searchBy = getArguments().getString("filterItemById");
        Coupons applicationCoupons = MobileCouponModule.getInstance().getCoupons();
        switch (getKeyFilterType()) {
            case Coupons.FILTER_TAB_COUPONS:
                // In the tab filter, a missing or empty filter id means the whole current list.
                if (searchBy == null || "".equals(searchBy)) {
                    coupons = applicationCoupons.getCurrentList();
                } else {
                    coupons = applicationCoupons.getTabCouponsQuery(searchBy);
                }
                break;
            case Coupons.FILTER_BY_SEARCH:
                coupons = applicationCoupons
                        .getCouponsBySearch(searchBy);
                break;
            case Coupons.FILTER_BY_NEARBY:
                coupons = applicationCoupons.getNearbyCoupons();
                break;
            case Coupons.FILTER_BY_LOCATION:
                coupons = applicationCoupons
                        .getCouponsByLocationId(searchBy);
                break;
            case Coupons.FILTER_BY_CODE:
                // Lookup by code hides the code area and shows the redeem button; setLocation,
                // which runs later through setUpNewCoupon, then decides whether that button stays
                // visible.
                view.findViewById(R.id.couponCodeArea).setVisibility(View.GONE);
                Button button = (Button) view.findViewById(R.id.coupon_redeem_ticket_container);
                button.setVisibility(View.VISIBLE);
                String couponCode = getArguments().getString("keyCouponCodeInListToShow");
                coupons = applicationCoupons.getCouponsByCode(couponCode);
                break;
            // For any other filter type coupons keeps its earlier value, which is null on the
            // first setup and leads to the back navigation below.
            default:
                break;
        }
        if (coupons == null) {
            mainActivity.onBackPressed();
            return false;
        }
        listSize = coupons.size();
        if (listSize <= 0) {
            mainActivity.onBackPressed();
            return false;
        } else {
            positionOfCouponToShow = MobileCouponModule.getInstance().getPreferences()
                    .getCouponNumberToShow(getKeyFilterType());
            // Example: a saved position of 5 with 3 coupons becomes 2, the last index.
            if (positionOfCouponToShow > listSize - 1) {
                positionOfCouponToShow = listSize - 1;
            }
            coupon = coupons.get(positionOfCouponToShow);
        }

        if (coupon == null) {
            mainActivity.onBackPressed();
            return false;
        }

        setUpNewCoupon();
        return true;
    }

    /**
     * Looks up only the views used for display and paging; the other holder fields are not
     * assigned here.
     */
    private void initialiseUIElements(View view) {
        holder = new CouponHolder();
        holder.descriptionTextView = (TextView) view
                .findViewById(R.id.coupon_descriptionTextView);
        holder.logoImageView = (ImageView) view.findViewById(R.id.coupon_logoImageView);
        holder.couponCodeTextView = (TextView) view
                .findViewById(R.id.coupon_codeTextView);
        holder.qrCode = (ImageView) view.findViewById(R.id.coupon_qr_code);
        holder.previousButton = (ImageButton) view
                .findViewById(R.id.coupon_previousButton);
        holder.nextButton = (ImageButton) view.findViewById(R.id.coupon_nextButton);
        holder.deleteButton = (ImageButton) view
                .findViewById(R.id.coupon_deleteButton);
        holder.shareButton = (ImageButton) view.findViewById(R.id.coupon_shareButton);
        holder.scrollView = (ScrollView) view
                .findViewById(R.id.coupon_scrollView);
        holder.qrInfo1 = (TextView) view.findViewById(R.id.coupon_qr_info_text_1);
        holder.qrInfo2 = (TextView) view.findViewById(R.id.coupon_qr_info_text_2);
        holder.qrCodeText = (TextView) view.findViewById(R.id.coupon_qr_codeTextView);
        holder.qrCodeBig = (ImageView) view.findViewById(R.id.coupon_qr_code_big);
        holder.qrCodeScreenContainer = view.findViewById(R.id.coupon_qr_code_container);
        holder.redeemCouponForTicket = view.findViewById(R.id.coupon_redeem_ticket_container);
    }

    /**
     * Runs on the first setup and after every paging step. setUpBottomBar has to run again each
     * time because the button states depend on the new position. The coupon is marked viewed only
     * once.
     */
    private void setUpNewCoupon() {
        setUpCouponDetails();
        setUpBottomBar();
        if (!coupon.isViewed()) {
            coupon.setViewedTrue();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void setUpCouponDetails() {
        holder.descriptionTextView.setText(coupon.getDescription());
        MobileCouponModule.getInstance().getImageLoader()
                .displayImage(coupon.getImageUrl(), holder.logoImageView, true);

        // Opens the full-size image in place of this fragment. Any exception, for example from a
        // detached activity, is only printed.
        holder.logoImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PictureZoomFragment logoZoomFragment = new PictureZoomFragment();
                Bundle bundle = new Bundle();
                bundle.putString("keyImageUrl", coupon.getImageUrl());
                logoZoomFragment.setArguments(bundle);
                try {
                    FragmentManager fragmentManager = getActivity()
                            .getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.setCustomAnimations(R.anim.enter,
                            R.anim.exit);
                    fragmentTransaction.replace(getId(), logoZoomFragment,
                            "pictureZoomFragmentTag").commit();
                    ((MainActivity) getActivity()).addFragmentToStack(logoZoomFragment);
                    ((MainActivity) getActivity()).setCurrentFragmentId(logoZoomFragment.getId());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        // Reset to true before setLocation, which can only clear it.
        holder.validLocation = true;
        setLocation();

        holder.couponCodeTextView.setText(putSeparators(coupon.getCpnCode()));
        // The small QR side is 15% of the display width; for example, 720 px gives 108 px.
        int qrSizeSmall = (int) (displayWidth * 0.15);
        holder.qrCode.setImageBitmap(QRCodeUtils.encode(coupon.getCpnCode(), qrSizeSmall, qrSizeSmall));
        this.qrShowing = false;
        holder.qrCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                qrShowing = true;
                holder.scrollView.setVisibility(View.GONE);
                holder.qrCodeScreenContainer.setVisibility(View.VISIBLE);
                // measure(0, 0) uses unspecified specs, so the code text's natural width becomes
                // the side of the big QR code, which then matches the text shown with it.
                holder.qrCodeText.measure(0, 0);
                final int qrSizeBig = holder.qrCodeText.getMeasuredWidth();

                holder.qrCodeBig.setImageBitmap(QRCodeUtils.encode(coupon.getCpnCode(), qrSizeBig, qrSizeBig));
            }
        });

        holder.qrCodeText.setText(putSeparators(coupon.getCpnCode()));
    }

    /**
     * The currency fills the first format argument only for absolute coupons; other coupons get an
     * empty string there.
     */
    private String getDiscountText() {
        return resources.getString(R.string.coupon_discount,
                coupon.isCpnTypeAbsolute() ? coupon.getCpnCurrency() : "",
                coupon.getCpnValue());
    }

    /**
     * Previous is enabled only when the position is above 0, and next only when it is below the
     * last index. Listeners are attached only in the enabled branch, and a disabled button takes
     * no clicks. Example: with 3 coupons at position 0, previous is off and next is on; a next
     * click moves to 1 and rebuilds the bar with both buttons on.
     */
    private void setUpBottomBar() {
        if (positionOfCouponToShow <= 0) {
            holder.previousButton.setEnabled(false);
        } else {
            holder.previousButton.setEnabled(true);
            holder.previousButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    positionOfCouponToShow -= 1;
                    // Range check before get, so the list is never read outside 0..listSize-1.
                    boolean isShowCoupon = positionOfCouponToShow >= 0 & positionOfCouponToShow < listSize;
                    if (!isShowCoupon) {
                        return;
                    }
                    coupon = coupons.get(positionOfCouponToShow);
                    setUpNewCoupon();
                }
            });
            holder.previousButton.setOnTouchListener(new ShineParentBackgroundTouchListener());
        }
        if (listSize - 1 <= positionOfCouponToShow) {
            holder.nextButton.setEnabled(false);
        } else {
            holder.nextButton.setEnabled(true);
            holder.nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    positionOfCouponToShow += 1;
                    boolean isShowCoupon = positionOfCouponToShow >= 0 & positionOfCouponToShow < listSize;
                    if (isShowCoupon) {
                        coupon = coupons.get(positionOfCouponToShow);
                        setUpNewCoupon();
                    }
                }
            });
            holder.nextButton.setOnTouchListener(new ShineParentBackgroundTouchListener());
        }

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteMenu();
            }
        });
        holder.deleteButton.setOnTouchListener(new ShineParentBackgroundTouchListener());

        holder.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShareMenu();
            }
        });
        holder.shareButton.setOnTouchListener(new ShineParentBackgroundTouchListener());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mainActivity = (MainActivity) activity;
    }

    /**
     * Shows the attached code layout, hides the reverse layout and buffer, and sets the
     * backgrounds for the attached state.
     */
    private void attachCodeLayout() {
        holder.bufferView.setVisibility(View.GONE);
        holder.reverseCodeLayout.setVisibility(View.GONE);
        holder.codeLayout.setVisibility(View.VISIBLE);
        holder.codeLayout.setBackgroundResource(R.drawable.coupon_bg_attached_code);
        holder.dottedLineView.setBackgroundResource(R.drawable.coupon_bg);
    }

    /**
     * Scales the start layout's width from 1 to 0 with the height unchanged, pivoting on the
     * absolute x of half the display width. The listener receives the end layout and the values it
     * needs when the animation ends.
     */
    private void rotateCode(LinearLayout startLayout, LinearLayout endLayout) {
        ScaleAnimation sa = new ScaleAnimation(1, 0, 1, 1, displayWidth / 2, 0);
        sa.setDuration(SCALE_ANIMATION_DURATION);
        sa.setAnimationListener(new ScaleAnimationListener(endLayout, SCALE_ANIMATION_DURATION,
                TRANSLATE_ANIMATION_DELTA_Y, displayWidth, holder));
        startLayout.startAnimation(sa);
    }

    private void showToastMessage(String message) {
        Toast.makeText(mainActivity.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    private void setMoreInformation() {
        holder.moreInformationTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String completeUrl = coupon.getLinkUrl().startsWith("www") ? "http://" + coupon.getLinkUrl() : coupon.getLinkUrl();
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(completeUrl));
                startActivity(i);
            }
        });
    }

    /**
     * Puts spaces after the third and sixth characters of strings longer than 6; for example
     * "123456789" becomes "123 456 789" and "1234567" becomes "123 456 7". Strings of 6 characters
     * or fewer are returned unchanged.
     */
    private String putSeparators(String inputString) {
        if (inputString.length() > 6) {
            StringBuilder code = new StringBuilder();
            code.append(inputString.substring(0, 3)).append(" ").append(inputString.substring(3, 6)).append(" ").append(inputString.substring(6));

            return code.toString();
        } else {
            return inputString;
        }
    }

    /**
     * Sets the redeem button and validLocation from the coupon's location ids. A coupon whose
     * single location carries the special name gets a visible redeem button that calls
     * callUseCoupon, and nothing else happens. In every other case the button is hidden.
     */
    private void setLocation() {
        boolean containsZvv = false;
        if (coupon.getLocationsIds().size() != 0 && MobileCouponModule.getInstance().getLocations() != null) {
            if (coupon.getLocationsIds().size() == 1) {
                Location location = MobileCouponModule.getInstance().getLocations()
                        .getLocationById(coupon.getLocationsIds().get(0));
                if (location != null && location.getName().equals("ZVVApp")) {
                    holder.validLocation = false;
                    holder.redeemCouponForTicket.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            callUseCoupon(coupon.getCpnCode());
                        }
                    });
                    holder.redeemCouponForTicket.setVisibility(View.VISIBLE);
                    return;
                }
            }

            if (!containsZvv) {
                holder.redeemCouponForTicket.setVisibility(View.GONE);
            }

            // Only the first found location is checked below, together with the coupon's licence
            // holder.
            List<Location> locations = MobileCouponModule.getInstance().getLocations()
                    .getLocationsByIdsList(coupon.getLocationsIds());
            if (locations.size() == 0) {
                holder.validLocation = false;
            } else {
                Location defaultLocation = locations.get(0);
                if (defaultLocation != null && coupon.getLicenceHolder() != null) {
                    String locationName = defaultLocation.getName();
                    if (locationName.length() > MAX_LENGTH_LOCATION_NAME) {
                        locationName = locationName.substring(0, MAX_LENGTH_LOCATION_NAME - 2) + "...";
                    }

                } else {
                    holder.validLocation = false;
                }
            }
        } else {
            holder.validLocation = false;
            holder.redeemCouponForTicket.setVisibility(View.GONE);
        }

    }

    /**
     * The dialog is dismissed before the coupon is deleted and the activity goes back, so it does
     * not outlive this screen.
     */
    public void showDeleteMenu() {
        final Dialog myDialog = new Dialog(mainActivity,
                R.style.CustomTheme);
        myDialog.setContentView(R.layout.menu_delete);

        TextView deleteButton = (TextView) myDialog
                .findViewById(R.id.menu_delete_actionTextView);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
                MobileCouponModule.getInstance().getCoupons().deleteCoupon(coupon);
                mainActivity.onBackPressed();
            }
        });
        // Both menus use the same helper for the cancel view, the animation, the full-size bottom
        // layout and show.
        setDialogAndCancelButton(myDialog);
    }

    public void showShareMenu() {
        final Dialog myDialog = new Dialog(mainActivity,
                R.style.CustomTheme);
        myDialog.setContentView(R.layout.menu_share);

        TextView recommendAppTextView = (TextView) myDialog
                .findViewById(R.id.menu_share_recommend_app_by_email);
        recommendAppTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
                recommendAppByEmail();
            }
        });

        TextView postAppOnFacebook = (TextView) myDialog
                .findViewById(R.id.menu_share_post_app_on_facebook);
        postAppOnFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
                postFacebookWall();
            }
        });
        setDialogAndCancelButton(myDialog);
    }

    /**
     * Looks up the cancel view by the delete menu's id in both menu layouts, so each layout needs
     * a view with that id. The window settings are made before show so they apply when the dialog
     * opens.
     */
    private void setDialogAndCancelButton(final Dialog myDialog) {
        TextView cancelTextView = (TextView) myDialog
                .findViewById(R.id.menu_delete_cancelTextView);
        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
            }
        });

        myDialog.getWindow().getAttributes().windowAnimations = R.style.MenuDialogAnimation;
        myDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        myDialog.getWindow().setGravity(Gravity.BOTTOM);

        myDialog.show();
    }

    /**
     * Subject is the licence holder's name, a comma and the discount text; the body adds the
     * title, description, coupon code and app link.
     */
    private void giveMyCouponByEmail() {
        String subject = coupon.getLicenceHolder().getName() + ", "
                + getDiscountText();
        String body = resources.getString(
                R.string.email_body_give_my_coupon,
                coupon.getTitle(),
                getDiscountText(),
                coupon.getDescription(),
                coupon.getCpnCode(),
                resources.getString(R.string.app_link));
        sendMail(subject, body);
    }

    /**
     * Subject is the recommend prefix followed by the licence holder's name; the body does not
     * include the coupon code.
     */
    private void recommendAppByEmail() {
        String subject = resources.getString(R.string.email_subject_recommend_app)
                + coupon.getLicenceHolder().getName();
        String body = resources.getString(
                R.string.email_body_recommend_app,
                coupon.getTitle(),
                getDiscountText(),
                coupon.getDescription(),
                resources.getString(R.string.app_link),
                coupon.getLicenceHolder().getName());
        sendMail(subject, body);
    }

    /**
     * Opens the Facebook feed dialog with the discount, image, title and a fixed description. The
     * name always includes the currency, unlike getDiscountText, and the dialog's results are not
     * acted on.
     */
    private void postFacebookWall() {
        Facebook facebookClient = new Facebook(
                resources.getString(R.string.facebook_app_id));
        Bundle params = new Bundle();
        params.putString("name",
                resources.getString(R.string.coupon_discount,
                        coupon.getCpnCurrency(),
                        coupon.getCpnValue()));
        params.putString("picture", coupon.getImageUrl());
        params.putString("caption", coupon.getTitle());
        params.putString("description",
                resources.getString(R.string.facebook_description));
        facebookClient.dialog(mainActivity, "feed", params,
                new Facebook.DialogListener() {
                    @Override
                    public void onFacebookError(FacebookError error) {
                    }

                    @Override
                    public void onError(DialogError error) {
                    }

                    @Override
                    public void onComplete(Bundle values) {
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }

    /**
     * The message/rfc822 type offers mail apps in the chooser, with an empty recipient list. When
     * no activity can take the intent, a toast is shown instead.
     */
    private void sendMail(String subject, String body) {
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("message/rfc822");
        i.putExtra(Intent.EXTRA_EMAIL, new String[] {});
        i.putExtra(Intent.EXTRA_SUBJECT, subject);
        i.putExtra(Intent.EXTRA_TEXT, body);
        try {
            startActivity(Intent.createChooser(i,
                    "Send mail..."));
        } catch (ActivityNotFoundException ex) {
            showToastMessage(mainActivity.getString(R.string.no_mail_clients));
        }
    }

    /**
     * Falls back to the tab filter when there are no arguments or no type stored under that key.
     */
    private int getKeyFilterType() {
        return getArguments() != null ? getArguments().getInt("couponsFileterType",
                Coupons.FILTER_TAB_COUPONS)
                : Coupons.FILTER_TAB_COUPONS;
    }

    /**
     * Observer callback from the module: rebuilds the list and the shown coupon from the module's
     * current coupons.
     */
    @Override
    public void updateData() {
        setUpCouponsData();
    }

    /**
     * Runs from onCreate, when getActivity is already set; connect is called on every call, even
     * when the client already exists.
     */
    protected void setUpLocationClientIfNeeded() {
        if (locationClient == null) {
            locationClient = new LocationClient(getActivity().getApplicationContext(), this,  // ConnectionCallbacks
                    this); // OnConnectionFailedListener
        }
        locationClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult arg0) {
    }

    /**
     * Gives the last known position to the module's locations so that distances get computed;
     * nothing happens when there is no fix or the locations are not loaded.
     */
    @Override
    public void onConnected(Bundle arg0) {
        if (locationClient != null && locationClient.isConnected() && locationClient.getLastLocation() != null
                && MobileCouponModule.getInstance().getLocations() != null) {
            double myLat = locationClient.getLastLocation().getLatitude();
            double myLon = locationClient.getLastLocation().getLongitude();
            MobileCouponModule.getInstance().getLocations().setDistances(myLat, myLon);
            distancesWasSet = true;
        }
    }

    @Override
    public void onDisconnected() {
        // no additional tasks needed
    }

    /**
     * Undoes the small QR click: the scroll view comes back and the big QR screen is hidden.
     * Nothing happens before the views are bound.
     */
    public void hideQr() {
        if (holder != null) {
            holder.scrollView.setVisibility(View.VISIBLE);
            holder.qrCodeScreenContainer.setVisibility(View.GONE);
            qrShowing = false;
        }
    }

    /**
     * Shows the spinner and asks NetService to use the coupon. The request carries the service id,
     * the version as a string, phone, auth guid, coupon number and app token from preferences, and
     * the reply reaches netHandler with what set to 6.
     */
    public void callUseCoupon(String couponNumber) {
        showLoadingSpinner();

        Intent intent = new Intent(getActivity(), NetService.class);

        UseCouponRequest req = new UseCouponRequest(MobileCouponModule.getInstance().getPreferences().getServiceID(),
                "" + MobileCouponModule.getInstance().getPreferences().getVersion(), MobileCouponModule.getInstance().getPreferences().getPhone(),
                MobileCouponModule.getInstance().getPreferences().getAuthGuid(), couponNumber, MobileCouponModule.getInstance().getPreferences().getAppToken());

        intent.putExtra("request_data", req);

        intent.putExtra("request_type", "UseCoupon");
        intent.putExtra("response_class", new UseCouponResponse());
        intent.putExtra("resp_id", 6);

        intent.putExtra("response_handler", netHandler);

        getActivity().startService(intent);
    }

    /**
     * At most one spinner is tracked, because showLoadingSpinner hides the previous one before
     * creating a new one.
     */
    private Dialog loadingDialog;

    private void showLoadingSpinner() {
        hideLoadingSpinner();
        loadingDialog = new SpinnerPopUp(getActivity());
        loadingDialog.show();
    }

    private void hideLoadingSpinner() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    private void checkNightSupplement() {
        showLoadingSpinner();

        String language = Locale.getDefault().getLanguage();
        // Locale.getLanguage gives lowercase codes such as "de", so the case-insensitive compare
        // picks DE for German; every other language gets EN.
        Language lang = "DE".equalsIgnoreCase(language) ? Language.DE : Language.EN;

        Intent intent = new Intent(getActivity(), NetService.class);

        CheckNightSupplementRequest req = new CheckNightSupplementRequest(MobileCouponModule.getInstance().getPreferences().getServiceID(),
                "" + MobileCouponModule.getInstance().getPreferences().getVersion(), MobileCouponModule.getInstance().getPreferences().getPhone(),
                MobileCouponModule.getInstance().getPreferences().getAuthGuid(), lang);

        intent.putExtra("request_data", req);

        intent.putExtra("request_type", "CheckNightSupplement");
        intent.putExtra("response_class", new CheckNightSupplementResponse());
        // The reply comes back to netHandler under CHECK_TICKETS, where it only stores
        // productInfo.
        intent.putExtra("resp_id", TicketDetailFragment.CHECK_TICKETS);

        intent.putExtra("response_handler", netHandler);

        getActivity().startService(intent);
    }
}
