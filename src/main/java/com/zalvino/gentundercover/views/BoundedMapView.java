/*
 * Extends the osmdroid map view so that scrolling can be held inside a geographic bounding box and
 * the zoom range can be narrowed. setScrollableAreaLimit turns the box into a pixel rectangle at
 * zoom 22, measured from the centre of the world. scrollTo scales that rectangle down to the
 * current zoom and clamps each target to it. computeScroll sends scroller animation steps through
 * that same scrollTo, so flings are clamped too. The view also wraps single markers in their own
 * icon overlays and can remove them again.
 */
package com.zalvino.gentundercover.views;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.Scroller;

import com.zalvino.gentundercover.R;
import com.zalvino.gentundercover.util.Logger;

import java.util.ArrayList;
import java.util.List;

import microsoft.mappoint.TileSystem;

import org.osmdroid.DefaultResourceProxyImpl;
import org.osmdroid.ResourceProxy;
import org.osmdroid.events.ScrollEvent;
import org.osmdroid.tileprovider.MapTileProviderBase;
import org.osmdroid.util.BoundingBoxE6;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.OverlayItem;

public class BoundedMapView extends MapView {

    private static final String TAG = BoundedMapView.class.getSimpleName();

    /**
     * Pixel rectangle at zoom 22 with the world centre at 0,0, or null when scrolling is not
     * limited; rebuilt only by setScrollableAreaLimit.
     */
    protected Rect mScrollableAreaLimit;
    /**
     * When null, getBoundingBox and setScrollableAreaLimit use the base class's box.
     */
    protected BoundingBoxE6 boundingBox;
    /**
     * Both limits stay 0 unless set by the last constructor or the setters. A max of 0 reports the
     * base class's max instead.
     */
    protected int minZoomLevel;
    protected int maxZoomLevel;

    @Override
    public int getMaxZoomLevel() {
        return maxZoomLevel != 0 ? maxZoomLevel : super.getMaxZoomLevel();
    }

    public void setMaxZoomLevel(int maxZoomLevel) {
        this.maxZoomLevel = maxZoomLevel;
    }


    @Override
    public int getMinZoomLevel() {
        return minZoomLevel;
    }

    public void setMinZoomLevel(int minZoomLevel) {
        this.minZoomLevel = minZoomLevel;
    }

    /**
     * Recomputes the pixel limit at once, so the next scrollTo already uses the new box.
     */
    public void setBoundingBox(final double pNorthE6, final double pEastE6, final double pSouthE6, final double pWestE6) {
        boundingBox = new BoundingBoxE6(pNorthE6, pEastE6, pSouthE6, pWestE6);
        setScrollableAreaLimit();
    }

    @Override
    public BoundingBoxE6 getBoundingBox() {
        return boundingBox !=null?boundingBox:super.getBoundingBox();
    }

    public BoundedMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BoundedMapView(Context context, int tileSizePixels) {
        super(context, tileSizePixels);
    }

    public BoundedMapView(Context context, int tileSizePixels, ResourceProxy resourceProxy) {
        super(context, tileSizePixels, resourceProxy);
    }

    public BoundedMapView(Context context, int tileSizePixels, ResourceProxy resourceProxy, MapTileProviderBase aTileProvider) {
        super(context, tileSizePixels, resourceProxy, aTileProvider);
    }

    public BoundedMapView(Context context, int tileSizePixels, ResourceProxy resourceProxy, MapTileProviderBase aTileProvider, Handler tileRequestCompleteHandler) {
        super(context, tileSizePixels, resourceProxy, aTileProvider, tileRequestCompleteHandler);
    }

    public BoundedMapView(Context context, int tileSizePixels, ResourceProxy resourceProxy, MapTileProviderBase aTileProvider, Handler tileRequestCompleteHandler, BoundingBoxE6 boundingBox) {
        super(context, tileSizePixels, resourceProxy, aTileProvider, tileRequestCompleteHandler);
        this.boundingBox = boundingBox;
        setScrollableAreaLimit();
    }

    public BoundedMapView(Context context, int tileSizePixels, ResourceProxy resourceProxy, MapTileProviderBase aTileProvider, Handler tileRequestCompleteHandler, BoundingBoxE6 boundingBox, int minZoomLevel, int maxZoomLevel) {
        super(context, tileSizePixels, resourceProxy, aTileProvider, tileRequestCompleteHandler);
        // The limit must be computed after the box is stored, because setScrollableAreaLimit reads
        // it back through getBoundingBox.
        this.boundingBox = boundingBox;
        setScrollableAreaLimit();
        this.minZoomLevel = minZoomLevel;
        this.maxZoomLevel = maxZoomLevel;
    }


    /**
     * Scrolls to the specified x/y values. The x value wraps around the world, the y value is
     * clamped to the world, and both are clamped to the scrollable area limit if one is set.
     *
     * @param aTargetX the x absolute coordinate in the map "world"
     * @param aTargetY the y absolute coordinate in the map "world"
     */
    @Override
    public void scrollTo(int aTargetX, int aTargetY) {
        // Scroll coordinates run from minus to plus half the world width. For example, with a half
        // width of 512 a target x of 1200 wraps once to 176, while a y of 900 is clamped to 512.
        int worldSize_2 = TileSystem.MapSize(getZoomLevel()) / 2;

        int x = aTargetX;
        while (x < -worldSize_2)
            x += worldSize_2 * 2;
        while (x > worldSize_2)
            x -= worldSize_2 * 2;
        if (aTargetY < -worldSize_2) aTargetY = -worldSize_2;
        if (aTargetY > worldSize_2) aTargetY = worldSize_2;

        if (mScrollableAreaLimit != null) {
            // The limit is stored at zoom level 22; scale it down to the current zoom level.
            int zoomDiff = 22 - getZoomLevel();
            final int left = mScrollableAreaLimit.left >> zoomDiff;
            final int top = mScrollableAreaLimit.top >> zoomDiff;
            final int right = mScrollableAreaLimit.right >> zoomDiff;
            final int bottom = mScrollableAreaLimit.bottom >> zoomDiff;
            if (x < left) {
                x = left;
            } else if (x > right) {
                x = right;
            }
            if (aTargetY < top) {
                aTargetY = top;
            } else if (aTargetY > bottom) {
                aTargetY = bottom;
            }
        }
        // Listeners get the clamped position that was applied, not the requested one.
        super.scrollTo(x, aTargetY);
        if (mListener != null) {
            final ScrollEvent event = new ScrollEvent(this, x, aTargetY);
            mListener.onScroll(event);
        }
    }

    /**
     * Computes the scrolling limit from the current bounding box, in pixels at zoom level 22.
     * If there is no bounding box, scrolling is not limited.
     */
    protected void setScrollableAreaLimit() {
        BoundingBoxE6 mapBoundingBox = getBoundingBox();
        // At zoom 22 the world is many times larger than at any lower level, so the later shifts
        // in scrollTo only ever shrink the rectangle.
        final int worldSize_2 = TileSystem.MapSize(22) / 2;

        if (mapBoundingBox == null) {
            mScrollableAreaLimit = null;
        } else {
            // The north-west corner gives the rectangle's top-left, because pixel y grows
            // southward.
            final Point upperLeft = TileSystem.LatLongToPixelXY(mapBoundingBox.getLatNorthE6() / 1E6,
                    mapBoundingBox.getLonWestE6() / 1E6, 22,
                    null);
            upperLeft.offset(-worldSize_2, -worldSize_2); // Make relative to center of "world"
            final Point lowerRight = TileSystem.LatLongToPixelXY(mapBoundingBox.getLatSouthE6() / 1E6,
                    mapBoundingBox.getLonEastE6() / 1E6, 22,
                    null);
            lowerRight.offset(-worldSize_2, -worldSize_2); // Make relative to center of "world"
            mScrollableAreaLimit = new Rect(upperLeft.x, upperLeft.y, lowerRight.x, lowerRight.y);
        }
    }

    /**
     * Each call builds a new overlay that holds just this one item and adds it to the map. The
     * caller keeps the returned overlay to pass to removeMarker later.
     */
    public ItemizedIconOverlay<OverlayItem> addMarkerToMap(double longitude, double lattitude,
                                                           Drawable marker, String title, String description,
                                                           OverlayItem.HotspotPlace hotspotPlace,
                                                           ItemizedIconOverlay.OnItemGestureListener<OverlayItem> onItemGestureListener,
                                                           Context context){
        // The provider string is only a label; the Location serves to build the GeoPoint.
        Location location = new Location("marker");
        location.setLongitude(longitude);
        location.setLatitude(lattitude);
        GeoPoint startLocationPoint = new GeoPoint(
                location);
        OverlayItem nextLocationItem = new OverlayItem(title, description, startLocationPoint);
        // The item's own marker and hotspot take precedence over the resource drawable passed to
        // the overlay below.
        nextLocationItem.setMarker(marker);
        nextLocationItem.setMarkerHotspot(hotspotPlace);
        List<OverlayItem> nextLocationOverlayList = new ArrayList<OverlayItem>();
        nextLocationOverlayList.add(nextLocationItem);
        ItemizedIconOverlay<OverlayItem> overlayItem = new ItemizedIconOverlay<OverlayItem>(nextLocationOverlayList,
                        getResources().getDrawable(R.drawable.map_next_location_icon),
                        onItemGestureListener,
                        new DefaultResourceProxyImpl(context));
        getOverlays().add(overlayItem);
        return overlayItem;
    }

    public void removeMarker(ItemizedIconOverlay<OverlayItem> marker){
        if(marker != null) {
            int occurences = 0;
            // Removing in a loop until nothing matches also clears the overlay if it was added
            // more than once.
            while(getOverlays().remove(marker)){
                occurences++;
            }
            if(occurences == 0) {
                Logger.logDebug(TAG, Log.DEBUG, "No marker to remove.");
            }
        }
        else{
            Logger.logDebug(TAG, Log.DEBUG, "Trying to remove null marker");
        }
    }

    /**
     * Shared listener that reports neither gesture as handled, for markers that need no tap
     * behaviour.
     */
    public static ItemizedIconOverlay.OnItemGestureListener<OverlayItem> emptyOnItemGestureListener = new ItemizedIconOverlay.OnItemGestureListener<OverlayItem>() {
        @Override
        public boolean onItemLongPress(final int index, final OverlayItem item) {
            return false;
        }

        @Override
        public boolean onItemSingleTapUp(final int index, final OverlayItem item) {
            return false;
        }
    };

    @Override
    public void computeScroll() {

        final Scroller mScroller = getScroller();
        // Passing false gives the level now shown. The plain getZoomLevel below gives the target
        // level of a running zoom animation, so the two differ only while zooming.
        final int mZoomLevel = getZoomLevel(false);

        if (mScroller.computeScrollOffset()) {
            if (mScroller.isFinished()) {
                // Once the scroller has stopped, the controller is set to the shown level.
                getController().setZoom(mZoomLevel);
            } else {
                // only scroll while no zoom animation changes the level
                final int targetZoomLevel = getZoomLevel();
                if (targetZoomLevel == mZoomLevel) {

                    // scroller does not estimate future position, so use
                    // getCurr instead of getFinal
                    this.scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
                }
            }
            postInvalidate(); // Keep on drawing until the animation has
            // finished.
        }
    }
 }
