package ch.zvv.nachtzuschlag.maps.overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import ch.zvv.nachtzuschlag.R;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Itemized overlay whose items are kept in overlaysList. Tapping a marker shows one reused balloon
 * view. Any balloon of another NearbyPlacesOverlay on the same map is hidden at that moment.
 */
public class NearbyPlacesOverlay extends ItemizedOverlay<OverlayItem> implements View.OnClickListener{

        /** The time the balloon needs inflate/disappear (in milliseconds) */
        private static final long BALLOON_INFLATION_TIME = 300;

        /** The balloon view instance for taps on a overlay */
        private BalloonOverlayView balloonView;
        
        /** The balloon view click region */
        private View clickRegion;

        /** The balloon view close region */
        private View closeRegion;
        
        /** The current view offset of the balloon view */
        private int viewOffset;
        
        /** The MapView instance */
        private MapView mapView;
        
        
        /** Flag indicating the visibility of the close box on the balloon view.
         * Default is true, set the balloon visibility using #setShowClose.
         */
        private boolean showClose = true;
        
        /** Flag indicating the visibility of the disclosure box on the balloon view. 
         * Default is false, set the balloon visibility using #setShowDisclosure.
         */
        private boolean showDisclosure = false;
        
        /** The current selected/focused overlay id */
        private int currentFocusedIndex;
        
        /** The current selected/focused overlay item */
        private LocationOverlayItem currentFocusedItem;
        
        /** Handler used to delay the visibiltity state of the balloon overlay.*/
        private static Handler handler = new Handler();
        
        /** State indicator of the balloon overlay touch state */
        private static boolean isInflating = false;

        /** All overlays items */
        private ArrayList<LocationOverlayItem> overlaysList = new ArrayList<LocationOverlayItem>();

        /**
         * Returns a new empty item for every index. Tap handling and balloon data read
         * overlaysList, not these items.
         */
        protected OverlayItem createItem(int i) {
                return new OverlayItem(null, null, null);
        }

        /**
         * Create a new ItemizedOverlay with the given default marker.
         *
         * @param defaultMarker the marker to draw for each item in the overlay.
         *        A reference point for the item must be provided using
         *        {@link Drawable#setBounds(android.graphics.Rect)
         *        Drawable.setBounds}.
         */
        public NearbyPlacesOverlay(Drawable defaultMarker) {
                super(defaultMarker);
        }

        /**
         * Create a new ItemizedOverlay with the given default marker.
         *
         * @param defaultMarker the marker to draw for each item in the overlay.
         *        A reference point for the item must be provided using
         *        {@link Drawable#setBounds(android.graphics.Rect)
         *        Drawable.setBounds}.
         */
        public NearbyPlacesOverlay(Drawable defaultMarker, Context context) {
                // The marker is bounded so that its bottom centre sits on the point. The balloon
                // offset defaults to the marker height, so the balloon is lifted clear of the
                // marker. For example, a marker 40 px tall gives an offset of 40.
                super(boundCenterBottom(defaultMarker));
                
                this.viewOffset = 0;
                this.viewOffset = defaultMarker.getBounds().height();
        }

        /**
         * populate() asks createItem for this many items, so the count must follow overlaysList.
         */
        public int size() {
                return overlaysList.size();
        }

        /**
         * Add a new marker to the overlay and updates the overlay content.
         *
         * @param overlay the new marker overlay item
         */
        public void addOverlay(LocationOverlayItem overlay) {
                overlaysList.add(overlay);
                // populate() must run after every add so the item count seen by the base class
                // matches the list.
                populate();
        }

        /**
         * Sets the balloon bottom offset to compensate the marker height.
         * The balloon will then point to a marker and not show above the
         * marker.
         *
         * @param pixels the count of pixels the balloon get shifted downwards
         */
        public void setBalloonBottomOffset(int pixels) {
                // The offset is passed to the balloon view when it is created. Calling this after
                // the first tap has no effect on the existing balloon.
                this.viewOffset = pixels;
        }
        
        /**
         * Gets the balloon bottom offset.
         *
         * @return the balloon bottom offset
         */
        public int getBalloonBottomOffset() {
                return viewOffset;
        }

        /**
         * Is called when the user taps on the balloon layout view. By default
         * this method will do nothing and just return false (indicate that no we
         * haven't handled the tap).
         *
         * If the event is handled in this method it should return true, otherwise
         * false (as by default).
         *
         * @param index the index of the current selected item
         * @param item the current selected overlay item
         * @return true, if the tap on the ballon got handled, otherwise false
         */
        protected boolean onBalloonTap(int index, OverlayItem item) { 
                return false; 
        }
        /**
         * Read only when the balloon view is first created. Changes made after the first tap are
         * ignored.
         */
        public void setShowClose(boolean showClose) { this.showClose = showClose; }
        protected void setShowDisclosure(boolean showDisclosure) { this.showDisclosure = showDisclosure; }
       
        /**
         * Checks if we are currently in the process of inflating the balloon view.
         *
         * @return true, if we are in inflation process, otherwise false
         */
        public static boolean isInflating() { return isInflating; }

        /**
         * Keeps the map view that draws this overlay; an item is drawn before it can be tapped.
         */
        @Override
        public void draw(Canvas canvas, MapView mapView, boolean shadow) {
                this.mapView = mapView;
                super.draw(canvas, mapView, shadow);
        }

        /**
         * Creates the balloon view. Override this to create a customized balloon view.
         *
         * @return the balloon overlay view
         */
        protected BalloonOverlayView createBalloonOverlayView() {
                // Reads the mapView field, which draw sets before the first tap.
                return new BalloonOverlayView(mapView.getContext(), getBalloonBottomOffset());
        }

        /*
         * (non-Javadoc)
         * @see com.google.android.maps.ItemizedOverlay#onTap(int)
         */
        @Override
        protected boolean onTap(int index) {
                
                // Handler used to delay the visibility triggering of the balloon.
                handler.removeCallbacks(finishBalloonInflation);
                // isInflating stays true for 300 ms after the latest tap. Removing the pending
                // reset first means rapid taps extend the window instead of ending it early. The
                // handler and flag are static, so a tap on any overlay affects all of them.
                isInflating = true;
                handler.postDelayed(finishBalloonInflation, BALLOON_INFLATION_TIME);
                
                // Set the various data, the balloon overlay needs for displaying
                currentFocusedIndex = index;
                // The index comes from the base class and is used on overlaysList. Both must hold
                // the same items in the same order.
                currentFocusedItem = overlaysList.get(index);

                setLastFocusedIndex(index);
                
                // Perform additional concrete implementation actions
                onBalloonOpen(index);
                
                // Create and display the actual balloon overlay
                createAndDisplayBalloonOverlay();
                
                // Always reports the tap as handled.
                return true;
        }

        
        /** 
         * Is called after the balloon overlay is drawn on a balloon tap action. 
         * Subclasses can add further actions depending on the balloon 
         * view and overlay item state. By default this is an empty call.
         *
         * @param index the index of the current selected item
         */
        protected void onBalloonOpen(int index) {
                // To be implemented by subclass if needed
        }

        /**
         * This method hides the currently displayed overlay.
         */
        public void hideBalloon() {
                if (balloonView != null) {
                        balloonView.setVisibility(View.GONE);
                }
                
                // The balloon view keeps its last data. It is refreshed only when a new focused
                // item is set.
                currentFocusedItem = null;
        }

        
        /**
         * Creates the balloon view and switches the balloon visibility state to visible afterwards.
         * @return flag indicating that we already created a balloon before
         */
        private boolean createAndDisplayBalloonOverlay() {
                // The balloon view and its listeners are created once and reused. Close and
                // disclosure settings apply only on this first pass.
                boolean isRecycled;
                if (balloonView == null) {
                        balloonView = createBalloonOverlayView();
                        clickRegion = balloonView.findViewById(R.id.balloon_inner_layout);
                        clickRegion.setOnTouchListener(createBalloonTouchListener());
                        isRecycled = false;
                        
                        // Clicks on the close region are by default hide the balloon
                        closeRegion = balloonView.findViewById(R.id.balloon_close);
                        // The close and disclosure views are optional in the layout. Each is
                        // configured only when it is found.
                        if (closeRegion != null) {
                                if (!showClose) {
                                        closeRegion.setVisibility(View.GONE);
                                } else {
                                        closeRegion.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                        hideBalloon();
                                                }
                                        });
                                }
                        }

                        // Set click listener for showing a disclosure option 
                        // within the balloon overlay
                        if (showDisclosure) {
                                View disclosure = balloonView.findViewById(R.id.balloon_disclosure); 
                                if (disclosure != null) {
                                        disclosure.setOnClickListener(this);
                                        disclosure.setVisibility(View.VISIBLE);        
                                }
                        }
                        
                } else {
                        isRecycled = true;
                }        
                                        
                // The balloon stays hidden while other balloons are closed and the data is
                // swapped, and is shown afterwards.
                balloonView.setVisibility(View.GONE);
                List<Overlay> mapOverlays = mapView.getOverlays();
                // With a single overlay on the map there are no other balloons to hide.
                if (mapOverlays.size() > 1) {
                        hideOtherBalloons(mapOverlays);
                }        

                if (currentFocusedItem != null) 
                        balloonView.setData(currentFocusedItem);

                balloonView.setVisibility(View.VISIBLE);
                
                return isRecycled;
        }
        
        /**
         * Hides all other balloons of multiple overlays are used. 
         * 
         * @param overlays a list of all overlays.
         */
        private void hideOtherBalloons(List<Overlay> overlays) {
                
                for (Overlay overlay : overlays) {
                        // The identity check stops this overlay from hiding its own balloon. Each
                        // hidden overlay also loses its focused item.
                        if (overlay instanceof NearbyPlacesOverlay && overlay != this) {
                                ((NearbyPlacesOverlay) overlay).hideBalloon();
                        }
                }
        }
        
        /* (non-Javadoc)
         * @see android.view.View.OnClickListener#onClick(android.view.View)
         */
        @Override
        public void onClick(View v) {
                // to be implemented by subclass if needed
        }

        /**
         * Resets the inflating state once the balloon inflation time has passed.
         */
        private static Runnable finishBalloonInflation = new Runnable() {
                // One static runnable is shared by all instances. A removeCallbacks call from any
                // overlay cancels the reset that another overlay scheduled.
                @Override
                public void run() {
                        isInflating = false;
                }        
        };
        
        /**
         * Creates a touch listener which is used for the balloon overlay to handle 
         * touches on different parts of the balloon view. Currently we just handle
         * the touch event for the innerLayout layout.
         * 
         * @return the view. on touch listener
         */
        private View.OnTouchListener createBalloonTouchListener() {
                return new View.OnTouchListener() {

                        float startX; 
                        float startY;
                        
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {

                                // The pressed look is drawn on the background of the sibling main
                                // layout, which is found through the parent of the touched inner
                                // layout.
                                View l =  ((View) v.getParent()).findViewById(R.id.balloon_main_layout);
                                Drawable d = l.getBackground();
                                
                                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                        int[] states = {android.R.attr.state_pressed};
                                        if (d != null) {
                                                // setState returns true only when the appearance
                                                // changes, so redrawing is limited to that case.
                                                if (d.setState(states)) {
                                                        d.invalidateSelf();
                                                }
                                        }
                                        startX = event.getX();
                                        startY = event.getY();
                                        // Consuming DOWN is needed to receive the matching UP.
                                        return true;
                                } else 
                                        if (event.getAction() == MotionEvent.ACTION_UP) {
                                        // An empty state set restores the normal background.
                                        int newStates[] = {};
                                        if (d != null) {
                                                if (d.setState(newStates)) {
                                                        d.invalidateSelf();
                                                }                                
                                        }
                                        onBalloonTap(currentFocusedIndex, createItem(currentFocusedIndex));

                                        return true;
                                }
                                
                                return false;
                        }
                };    
                
        }
}
