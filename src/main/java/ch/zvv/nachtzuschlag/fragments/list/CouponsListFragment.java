/*
 * Base list screen for coupons: subclasses decide which coupons appear (setUpList), whether rows
 * are editable, which extra arguments the detail view receives and how an empty result looks. Each
 * instance is registered with MobileCouponModule as an observer from construction until onDestroy,
 * and each updateData notification reruns setUpList. The view is inflated in onCreateView and the
 * list is filled in onActivityCreated; updateList installs or refreshes the adapter and switches
 * between the list and the empty view. Tapping a row opens TabCouponDetailsFragment in this
 * fragment's container with the position and filter type.
 */
package ch.zvv.nachtzuschlag.fragments.list;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ch.zvv.nachtzuschlag.MobileCouponModule;
import ch.zvv.nachtzuschlag.Observer;
import ch.zvv.nachtzuschlag.R;
import ch.zvv.nachtzuschlag.activities.MainActivity;
import ch.zvv.nachtzuschlag.adapters.CouponsArrayAdapter;
import ch.zvv.nachtzuschlag.beans.Coupon;
import ch.zvv.nachtzuschlag.beans.Coupons;
import ch.zvv.nachtzuschlag.fragments.TabCouponDetailsFragment;

import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.List;

/**
 * This fragments stands as base for all coupons list approaches
 */
public abstract class CouponsListFragment extends SherlockListFragment implements Observer{

    /**
     * Cached in onCreateView; updateList and showCouponDetails rely on it being set.
     */
    protected MainActivity mainActivity;

    private MenuItem editMenuItem;
    private MenuItem searchMenuItem;

    private String couponDetailsFragmentTag;

    /**
     * Latest result of the subclass query; in onResume, its emptiness decides whether the menus
     * are enabled.
     */
    private List<Coupon> coupons;
    private UIHolder holder;

    public CouponsListFragment() {

        MobileCouponModule.getInstance().registerObserver(this);

    }

    public List<Coupon> getCoupons() {
        return coupons;
    }

    public void setCoupons(List<Coupon> coupons) {
        this.coupons = coupons;
    }

    public UIHolder getHolder() {
        return holder;
    }

    @Override
    public void updateData(){

        // A null bundle is passed because this reload comes from a data change, not from state
        // restoration.
        setUpList(null);

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);

        mainActivity = (MainActivity) this.getActivity();

        // The refresh is skipped while the module has no coupons object.
        if (MobileCouponModule.getInstance().getCoupons() != null) {
            MobileCouponModule.getInstance().getCoupons().refreshCoupons();
        }

        LinearLayout view = (LinearLayout) inflater.inflate(R.layout.tab_coupons, container,
                false);
        initialiseHolder(view);


        // Hides the bottom menu by default; subclasses can override setUpView to change that.
        setUpView();

        return view;
    }

    @Override
    public void onResume() {

        // Menus are enabled only when the list holds at least one coupon.
        setMenuItemsEnabled();
        super.onResume();

    }


    private void setMenuItemsEnabled() {

        if (this.getCoupons() != null && this.getCoupons().size() > 0) {

            setMenusEnabled(true);

        } else {

            setMenusEnabled(false);

        }

    }

    protected void setUpView() {

        holder.bottomMenu.setVisibility(View.GONE);

    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The list is filled once the activity exists; the click listener then passes each row id
        // on as the coupon position.
        setUpList(savedInstanceState);

        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showCouponDetails((int) id);
            }
        });


    }

    /**
     * A null list is ignored. The first call creates the adapter and later calls reuse it, swap
     * its data and notify it; both paths show the list and resync the adapter's edit flag. Any
     * exception is printed and swallowed.
     */
    public void updateList(List<Coupon> coupons) {

        CouponsArrayAdapter adapter;

        if (coupons != null) {
        try {

            if (getListView() != null) {
                if (getListView().getAdapter() == null) {

                    adapter = new CouponsArrayAdapter(mainActivity, R.layout.row_coupon,
                            R.id.row_coupon_titleTextView, coupons, isEditMode());

                    holder.noCouponsLayout.setVisibility(View.GONE);
                    getListView().setVisibility(View.VISIBLE);
                    getListView().setAdapter(adapter);

                } else {

                    adapter = ((CouponsArrayAdapter) getListView().getAdapter());
                    holder.noCouponsLayout.setVisibility(View.GONE);
                    getListView().setVisibility(View.VISIBLE);

                    if (coupons.size() >= 0) {

                        adapter.setData(coupons);

                    } else {

                        adapter.clear();

                    }

                    adapter.notifyDataSetChanged();
                }

                adapter.setEdit(isEditMode());

            }

            //Show the alternate view when there are no coupons to show
            if (coupons.size() == 0) {

                showNoCoupons();

                // An empty result shows the subclass's empty view; menus are switched off for an
                // empty result and back on once coupons exist, but only on the all-coupons tab.
                if(getKeyFilterType() == Coupons.FILTER_TAB_COUPONS) {
                    setMenusEnabled(false);
                }
            }

            //When coupons exists and the view is all coupons check the visibility of the menu
            else if (getKeyFilterType() == Coupons.FILTER_TAB_COUPONS) {

                setMenusEnabled(true);

            }

        } catch (Exception e) {

            e.printStackTrace();

        }
        }
    }

    /**
     * The menu items may not have been set, hence the null guards.
     */
    private void setMenusEnabled(boolean status) {
        if (searchMenuItem != null) {
            searchMenuItem.setEnabled(status);
        }

        if(searchMenuItem != null) {
            editMenuItem.setEnabled(status);
        }

    }

    @Override
    public void onDestroy(){

        super.onDestroy();

        // Ends the observer registration made in the constructor.
        MobileCouponModule.getInstance().removeObserver(this);

    }

    private void showCouponDetails(int position) {

        TabCouponDetailsFragment tabCouponDetailsFragment = new TabCouponDetailsFragment();

        Bundle args = new Bundle();
        args.putInt("keyCouponPositionInListToShow", position);
        args.putInt("couponsFileterType", getKeyFilterType());

        // The chosen position is also saved in preferences, keyed by filter type.
        MobileCouponModule.getInstance().getPreferences().saveCouponNumberToShow(getKeyFilterType(), position);

        // Subclass hook that adds filter-specific arguments, e.g. the search text.
        putFilterItemTag(args);

        tabCouponDetailsFragment.setArguments(args);

        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.enter, R.anim.exit);
        // Replaces this fragment in its own container with enter and exit animations, then records
        // the new fragment on the activity's stack.
        transaction = transaction.replace(getId(), tabCouponDetailsFragment, couponDetailsFragmentTag);
        mainActivity.setCurrentFragmentId(tabCouponDetailsFragment.getId());
        transaction.commit();
        mainActivity.addFragmentToStack(tabCouponDetailsFragment);
        mainActivity.setCurrentFragmentId(tabCouponDetailsFragment.getId());

    }

    /**
     * Falls back to FILTER_TAB_COUPONS when there are no arguments or the key is absent.
     */
    private int getKeyFilterType() {

        return getArguments() != null? getArguments().getInt("couponsFileterType",
                Coupons.FILTER_TAB_COUPONS) : Coupons.FILTER_TAB_COUPONS;

    }

    /**
     * Looks up the empty-state, delete-button and bottom-menu views once, so subclasses reach them
     * through getHolder.
     */
    private void initialiseHolder(View view) {

        holder = new UIHolder();

        holder.noCouponsTextView = (TextView) view.findViewById(R.id.coupons_empty_listTextView);
        holder.noCouponsLayout = (LinearLayout) view.findViewById(R.id.no_resultsLayout);
        holder.deleteButton = (Button) view.findViewById(R.id.tab_coupons_deleteButton);
        holder.bottomMenu = (RelativeLayout) view.findViewById(R.id.tab_coupons_bottom_menuRelativeLayout);

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        super.onPrepareOptionsMenu(menu);

    }

    /**
     * Adds any extra arguments the details fragment needs for this list's filter.
     */
    protected abstract void putFilterItemTag(Bundle args);

    /**
     * Shows the subclass's empty-state view when the list has no coupons.
     */
    protected abstract void showNoCoupons();

    /**
     * Loads coupons via setCoupons and passes them to updateList; also called with null from
     * updateData.
     */
    protected abstract void setUpList(final Bundle savedInstanceState);

    /**
     * Passed to the adapter to decide whether rows are shown in edit mode.
     */
    protected abstract boolean isEditMode();

    /**
     * View references from the inflated tab_coupons layout, found once per onCreateView.
     */
    static class UIHolder{

        public TextView noCouponsTextView;

        public LinearLayout noCouponsLayout;
        public Button deleteButton;
        public RelativeLayout bottomMenu;

    }

}
