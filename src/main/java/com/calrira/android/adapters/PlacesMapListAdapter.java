/*
 * Drives the horizontal cards of a map view of places: each card shows a photo, the name, a
 * distance in km, a diamond with a count and its plural label, and filter icons fetched by URL.
 * refreshData stores the list, the paging cursor and the distance offset that is added to every
 * displayed distance, and clears the loading flag; it does not notify, so the caller must. Binding
 * the card at the cursor's last position asks the PlacesListInterface once for the next page while
 * more exist. The reservation's venue gets its own diamond colour, and a card tap sends the card
 * view and its position to the same interface.
 */
package com.calrira.android.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.calrira.android.R;
import com.calrira.android.core.Utils;
import com.calrira.android.server.models.PlaceLite;
import com.calrira.android.server.models.Reservation;
import com.calrira.android.views.SimpleDiamondImageButton;

import java.util.ArrayList;
import java.util.List;

public class PlacesMapListAdapter extends RecyclerView.Adapter<PlacesMapListAdapter.MapPlaceViewHolder> {

    private final Context context;
    private final RequestManager imageLoader;
    private final Resources resources;
    /**
     * Must be set before the last card binds or any card is tapped, since both call it without a
     * check.
     */
    private PlacesListInterface listener;

    private List<PlaceLite> places = new ArrayList<>();
    private Reservation reservation;
    /**
     * Added to every place's distance when a card is bound.
     */
    private float distanceOffset;

    /**
     * The paging cursor for the list last given to refreshData; "-1" is sent as the id until a
     * list of two or more places has arrived.
     */
    private int totalCount = 0;
    private float lastDistance = 0;
    private String lastPlaceId = "-1";
    /**
     * Set when a page is requested and cleared only by refreshData, so rebinding the last card
     * cannot repeat the request.
     */
    private boolean loading = false;
    private boolean hasMore = true;
    private int iconSize = Utils.dp2px(25);

    public PlacesMapListAdapter(Context context, RequestManager imageLoader, RecyclerView recyclerView, Reservation reservation, Resources resources){
        this.context = context;
        this.imageLoader = imageLoader;
        this.lastDistance = 0;
        this.resources = resources;

        this.reservation = reservation;
    }

    /**
     * Affects only cards bound afterwards, since nothing here triggers a rebind.
     */
    public void setUnusedReservation(Reservation reservation){
        this.reservation = reservation;
    }

    public void setPlacesListInterface(PlacesListInterface listener){
        this.listener = listener;
    }

    /**
     * Keeps the given list itself; the new distanceOffset shows only on cards bound after the
     * caller notifies the adapter.
     */
    public void refreshData(List<PlaceLite> data, float distanceOffset, boolean isFullList) {
        this.places = data;
        // A list of fewer than two places leaves the previous cursor in place; a first list of one
        // place keeps totalCount 0, so pagination never triggers.
        if(this.places.size() > 1) {
            this.totalCount = this.places.size();
            this.lastDistance = data.get(data.size() - 1).getDistance();
            this.lastPlaceId = data.get(data.size() - 1).getId();
        }
        this.distanceOffset = distanceOffset;
        loading = false;
        // Passing isFullList true ends pagination.
        hasMore = !isFullList;
    }

    /**
     * Linear search by id that skips null entries and returns -1 for a null or unmatched place.
     */
    public int getPosByPlace(PlaceLite place) {
        if(place == null)
            return -1;

        for(int i = 0; i < places.size(); i++) {
            if((places.get(i) != null) && place.getId().equals(places.get(i).getId()))
                return i;
        }
        return -1;
    }

    private PlaceLite getPlace(int position) {
        return places.get(position);
    }

    @Override
    public MapPlaceViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        View view = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.view_places_map_list_item, parent, false);
        return new MapPlaceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MapPlaceViewHolder viewHolder, int position) {
        final PlaceLite place = getPlace(position);

        viewHolder.bind(place);
        // the last card of the list that the cursor describes asks once for the next page
        if (position == totalCount - 1 && hasMore && !loading) {
            loading = true;
            listener.onPaginationNext(totalCount, lastDistance, lastPlaceId);
        }
    }

    @Override
    public int getItemCount() {
        return places != null ? places.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    /**
     * Caches the card's views and sends clicks on the whole card to the listener.
     */
    class MapPlaceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private TextView vienosAvailableLabel;
        private TextView placeName;
        private ImageView placeImage;
        private LinearLayout filterTags;
        private SimpleDiamondImageButton frinksCountButton;
        private TextView placeDistance;

        public MapPlaceViewHolder(View view){
            super(view);

            vienosAvailableLabel = (TextView) view.findViewById(R.id.placeListItem_vienosAvailableLabel);
            placeName = (TextView) view.findViewById(R.id.placesListItem_placeName);
            placeImage = (ImageView) view.findViewById(R.id.place_list_item_image);
            filterTags = (LinearLayout) view.findViewById(R.id.placesListItem_filterTags);
            frinksCountButton = (SimpleDiamondImageButton) view.findViewById(R.id.placeListItem_frinksCount);
            placeDistance = (TextView) view.findViewById(R.id.placesListItem_placeDistance);

            view.setOnClickListener(this);
        }

        /**
         * Concatenates the base URL, the path, the filter id, the country code with no separator,
         * and "_icon".
         */
        private String buildFilterIconUrl(String filterId, String countryCode) {
            return context.getString(R.string.assets_base_url) + "biz/venue_filters/" + filterId + countryCode + "_icon";
        }

        public void bind(PlaceLite place){
            placeName.setText(place.getName());
            if (place.getPhotos() != null && place.getPhotos().size() > 0) {
                // dontAnimate makes the loaded photo replace the placeholder with no cross-fade.
                imageLoader.load(place.getPhotos().get(0))
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .placeholder(R.drawable.app_color_background)
                    .dontAnimate()
                    .into(placeImage);
            } else {
                // Going through the loader also replaces any request still pending on this
                // recycled view.
                imageLoader.load(R.drawable.app_color_background)
                    .into(placeImage);
            }

            // The float sum is cut, not rounded, to four characters: 1.25 + 0.5 gives "1.75",
            // 123.5 gives "123.", and sums of 10^7 or more print in E notation and are cut the
            // same way.
            String totalDistance = String.valueOf(place.getDistance() + distanceOffset);
            if(totalDistance.length() > 4)
                totalDistance = totalDistance.substring(0, 4);

            placeDistance.setText(totalDistance + " km");

            if(!place.isOnlyListing()) {
                // Note: this needs to be done BEFORE we check the active reservation
                if(place.getFrinksCount() > 0) {
                    frinksCountButton.setText(String.valueOf(place.getFrinksCount()));
                    frinksCountButton.shakeOnce(); // Give it a little shake
                    frinksCountButton.setDiamondColor(R.color.app_color_blue);
                } else {
                    // Writing 0 back into the model makes the quantity text below use 0 as well.
                    place.setFrinksCount(0); // make sure it's not negative
                    frinksCountButton.setText("0");
                    frinksCountButton.setDiamondColor(R.color.app_inactive);
                }

                frinksCountButton.setVisibility(View.VISIBLE);
                vienosAvailableLabel.setVisibility(View.VISIBLE);
            } else {
                frinksCountButton.setVisibility(View.GONE);
                vienosAvailableLabel.setVisibility(View.GONE);
            }

            // Read after the clamp, so a negative count becomes 0 here; the label text is set even
            // when it is hidden.
            int frinksCount = place.getFrinksCount();
            vienosAvailableLabel.setText(resources.getQuantityText(R.plurals.numberOfVienosAvailable, frinksCount));

            // Runs after the count colouring so that it overrides it for the reservation's venue.
            if(reservation != null && reservation.getVenue() != null && reservation.getVenue().get_id().equals(place.getId())) {
                frinksCountButton.setDiamondColor(R.color.app_strong);
            }

            filterTags.removeAllViews(); // Prevent duplicate tags on data event
            // Marks this bind, so icons still loading for an earlier one are not added.
            final Object bind = new Object();
            // A new identity marker per bind, checked in the icon load callback.
            filterTags.setTag(bind);
            if(place.getFilters() != null){
                for (int i = 0; i < place.getFilters().size(); i++) {
                    // A fresh ImageView per filter, added only once its image loads, so icons
                    // appear in load order.
                    final ImageView filterIcon = new ImageView(context);
                    filterIcon.setLayoutParams(new ViewGroup.LayoutParams(iconSize, iconSize));
                    // The padding is 10 raw pixels per side, not dp.
                    filterIcon.setPadding(10, 0, 10, 0);

                    // Note: we only add icons if they exist

                    String iconUrl = buildFilterIconUrl(place.getFilters().get(i), place.getLocation().getCountry());
                    imageLoader.load(iconUrl)
                        .listener(new RequestListener<String, GlideDrawable>() {
                            @Override
                            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                // Returning false keeps Glide's default failure handling, and the
                                // icon is never added.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                // After recycling, the tag belongs to a newer bind, so a late
                                // result from an older one fails this identity check.
                                if (filterTags.getTag() == bind) {
                                    filterTags.addView(filterIcon);
                                }
                                return false;
                            }
                        })
                        .into(filterIcon);
                }
            }
        }

        @Override
        public void onClick(View view) {
            // This is -1 (NO_POSITION) if the card was removed before the click is handled.
            int position = getAdapterPosition();
            // Passes the whole card view, not just the image, as the transition view.
            listener.onListItemClickListener(view, position);
        }
    }

    /**
     * Lets the host load the next page from the cursor values and react to card taps.
     */
    public interface PlacesListInterface {
        void onPaginationNext(int offset, float distance, String lastPlaceId);
        void onListItemClickListener(View transitionView, int position);
    }
}
