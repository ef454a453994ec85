package ch.zvv.nachtzuschlag.listeners;

import android.app.Activity;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.widget.ImageView;
import android.widget.TextView;

import ch.zvv.nachtzuschlag.R;
import ch.zvv.nachtzuschlag.activities.MainActivity;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;

/**
 * @see {@link com.actionbarsherlock.app.ActionBar.TabListener}
 */
public class TabListener <T extends SherlockFragment> implements ActionBar.TabListener {
    
    /** Property to the enclosed Fragment */
    private SherlockFragment fragment;
    
    /**
     * One listener is kept per tab. The fragment field stays null until this tab is first
     * selected, and after that it holds the tab's root fragment.
     */
    private final MainActivity mainActivity;
    private final String tagId;
    private final Class<T> tabClass;
    
    /**
     * Constructor used each time a new tab is created.
     * 
     * @param activity The host Activity, used to instantiate the fragment
     * @param tag The identifier tag for the fragment
     * @param fragmentClass The fragment's class, used to instantiate the fragment
     */
    public TabListener(Activity activity, String tag, Class<T> fragmentClass) {
        // This cast throws ClassCastException unless the host is a MainActivity. Every callback
        // depends on its action bar and fragment stack.
        this.mainActivity = ((MainActivity) activity);
        this.tagId = tag;
        this.tabClass = fragmentClass;
    }
    
    /** 
     * @see {@link ActionBar.TabListener#onTabSelected(ActionBar.Tab,FragmentTransaction)}
     */
    @Override
    public void onTabSelected(ActionBar.Tab pTab, FragmentTransaction transaction) {
      
        // Only tabs tagged tickets_tag, coupons_tag or info_tag get a highlighted icon, yellow
        // text and a new title. Any other tag goes straight to the fragment swap.
        if (pTab.getTag() == "tickets_tag") {
            // Replace the tab icon graphic on tab selected
            ImageView tabIcon = (ImageView)pTab.getCustomView().findViewById(R.id.ticketsIcon);
            tabIcon.setImageResource(R.drawable.tickets_active);
            TextView tabText = (TextView) pTab.getCustomView().findViewById(R.id.ticketsText);
            tabText.setTextColor(Color.YELLOW);
            mainActivity.getSupportActionBar().setTitle(R.string.tickets_tab_label);          
        } else if (pTab.getTag() == "coupons_tag") {
            // If checkPlayServices() returns false, the method returns before the tab tag is
            // recorded or any fragment is replaced. The container then keeps the previous tab's
            // fragment.
            if (!mainActivity.checkPlayServices())
                return;
            // Replace the tab icon graphic on tab selected
            ImageView tabIcon = (ImageView)pTab.getCustomView().findViewById(R.id.locationsIcon);
            tabIcon.setImageResource(R.drawable.locations_active);
            TextView tabText = (TextView) pTab.getCustomView().findViewById(R.id.locationsText);
            tabText.setTextColor(Color.YELLOW);
            mainActivity.getSupportActionBar().setTitle(R.string.locations_tab_label);
        } else if (pTab.getTag() == "info_tag") {
            // Replace the tab icon graphic on tab selected
            ImageView tabIcon = (ImageView)pTab.getCustomView().findViewById(R.id.moreIcon);
            tabIcon.setImageResource(R.drawable.more_active);
            TextView tabText = (TextView) pTab.getCustomView().findViewById(R.id.moreText);
            tabText.setTextColor(Color.YELLOW);
            mainActivity.getSupportActionBar().setTitle(R.string.tab_more_label);
        }
        
        // Replace the fragment in the container as well        
        Fragment previousFragment = mainActivity.getLastFragment();
        int replaceId = android.R.id.content; // Default
        // getId() is 0 for a fragment that is not in a container yet. In that case the new
        // fragment goes into the activity's content root.
        if (previousFragment != null && previousFragment.getId() != 0){
            replaceId = previousFragment.getId();
        }
       
        mainActivity.setCurrentSelectedTabTag(tagId);
        
        // A non-null fragment means this tab was selected before. The top of its stack is shown
        // instead of the root, so navigation inside the tab survives a tab switch.
        if (this.fragment != null) {
            // If it exists, show the last fragment of the tab's stack
            Fragment lastFragment = mainActivity.getLastFragment();
            // setCustomAnimations only applies to operations added after it, so it must come
            // before replace().
            transaction.setCustomAnimations(R.anim.enter, R.anim.exit );
            transaction.replace(replaceId, lastFragment);
            // The shown fragment is pushed onto the stack again on every re-selection.
            mainActivity.addFragmentToStack(lastFragment); //add this fragment to the stack
            mainActivity.setCurrentFragmentId(lastFragment.getId());
        } else {
            // This is the first selection. The fragment is built by class name, which needs a
            // public no-argument constructor, and a new stack is created under tagId.
            this.fragment = (SherlockFragment) SherlockFragment.instantiate(mainActivity, tabClass.getName());
            mainActivity.createStackForTab(tagId);
            transaction.setCustomAnimations(R.anim.enter, R.anim.exit );
            // If it's instantiated for the first time, add it
            transaction.replace(replaceId, fragment, tagId); 
            mainActivity.addFragmentToStack(this.fragment);
            mainActivity.setCurrentFragmentId(this.fragment.getId());
        }
                
        // The action bar menu is updated for the newly selected tab.
        mainActivity.showHideMenuItems(pTab);
    }
    
    /** 
     * @see {@link ActionBar.TabListener#onTabUnselected(ActionBar.Tab,FragmentTransaction)}
     */
    @Override
    public void onTabUnselected(ActionBar.Tab pTab, FragmentTransaction transaction) {
        // This only reverts the icon and text colour. The title stays until onTabSelected sets it
        // for one of the three known tags.
        if (pTab.getTag() == "tickets_tag") {
            // Replace the tab icon graphic on tab unselected
            ImageView tabIcon = (ImageView)pTab.getCustomView().findViewById(R.id.ticketsIcon);
            tabIcon.setImageResource(R.drawable.tickets_inactive);
            TextView tabText = (TextView) pTab.getCustomView().findViewById(R.id.ticketsText);
            tabText.setTextColor(Color.WHITE);
        } else if (pTab.getTag() == "coupons_tag") {
            // Replace the tab icon graphic on tab unselected
            ImageView tabIcon = (ImageView)pTab.getCustomView().findViewById(R.id.locationsIcon);
            tabIcon.setImageResource(R.drawable.locations_inactive);
            TextView tabText = (TextView) pTab.getCustomView().findViewById(R.id.locationsText);
            tabText.setTextColor(Color.WHITE);
        } else if (pTab.getTag() == "info_tag") {
            // Replace the tab icon graphic on tab unselected
            ImageView tabIcon = (ImageView)pTab.getCustomView().findViewById(R.id.moreIcon);
            tabIcon.setImageResource(R.drawable.more_inactive);
            TextView tabText = (TextView) pTab.getCustomView().findViewById(R.id.moreText);
            tabText.setTextColor(Color.WHITE);
        }
    }
    
    /**
     * @see {@link ActionBar.TabListener#onTabReselected(ActionBar.Tab,FragmentTransaction)}
     */
    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction transaction) {
        // This expects onTabSelected to have set the fragment already. If something other than the
        // root fragment is showing, the tab goes back to its root.
        if (this.mainActivity.getCurrentFragmentId() != this.fragment.getId()){
            int replaceId = android.R.id.content; // Default
            // A current fragment id of 0 means none was recorded, so the content root is used.
            if (mainActivity.getCurrentFragmentId() != 0){
                replaceId = mainActivity.getCurrentFragmentId();
            }
            transaction.setCustomAnimations(R.anim.enter, R.anim.exit );
            transaction.replace(replaceId, this.fragment);
            mainActivity.setCurrentFragmentId(this.fragment.getId());
            // The stack is cleared after the replace is queued, which leaves the root fragment as
            // its only entry.
            mainActivity.clearFragmentStack();
            mainActivity.addFragmentToStack(this.fragment);
        }
    }
}
