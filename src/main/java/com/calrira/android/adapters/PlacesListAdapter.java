/*
 * Feeds a paginated list of places: each row shows a photo, the name, the address, a diamond with
 * a count and its plural label, and filter icons fetched by URL. The caller supplies each list
 * through refreshData, which stores the paging cursor (count, distance and id of the last place)
 * and clears the loading flag. refreshData does not notify the adapter, so the caller must do that
 * afterwards. When the row at the cursor's last position binds and more may exist,
 * onBindViewHolder asks the PlacesListInterface for the next page once, until refreshData runs
 * again. The reservation's venue gets its own diamond colour, and row taps reach the same
 * interface along with the row image for a transition.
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

public class PlacesListAdapter extends RecyclerView.Adapter<PlacesListAdapter.PlaceViewHolder> {

    private final Context context;
    private final Resources resources;
    private final RequestManager imageLoader;
    /**
     * Must be set through setPlacesListInterface before the last row binds or any row is tapped,
     * since both call it without a check.
     */
    private PlacesListInterface listener;

    private List<PlaceLite> places = new ArrayList<>();
    private Reservation reservation;
    private float distanceOffset;

    /**
     * These three fields are the paging cursor for the list last given to refreshData; "-1" is the
     * id that is sent until a list of two or more places has arrived.
     */
    private int totalCount = 0;
    private float lastDistance = 0;
    private String lastPlaceId = "-1";
    /**
     * Set when a page is requested and cleared only by refreshData, so repeated binds of the last
     * row cannot fire duplicate requests.
     */
    private boolean loading = false;
    /**
     * Turns false when refreshData is told the list is full, which stops pagination.
     */
    private boolean hasMore = true;
    /**
     * Icon size in pixels, computed once per adapter from 25 dp.
     */
    private int iconSize = Utils.dp2px(25);

    public PlacesListAdapter(Context context, RequestManager imageLoader, Reservation reservation, Resources resources){
        this.context = context;
        this.imageLoader = imageLoader;

        this.reservation = reservation;
        this.resources = resources;
        this.lastDistance = 0;
    }

    /**
     * Only rows bound afterwards see the new reservation, because nothing here asks for a rebind.
     */
    public void setUnusedReservation(Reservation reservation){
        this.reservation = reservation;
    }

    public void setPlacesListInterface(PlacesListInterface listener){
        this.listener = listener;
    }

    /**
     * Keeps the given list itself; the caller must notify the adapter afterwards for the rows to
     * redraw.
     */
    public void refreshData(List<PlaceLite> data, float distanceOffset, boolean isFullList) {
        this.places = data;
        // With fewer than two places the cursor keeps its old values: for example, a first list of
        // one place leaves totalCount at 0, so no position equals totalCount - 1 = -1 and no page
        // is requested.
        if(this.places.size() > 1) {
            this.totalCount = this.places.size();
            this.lastDistance = data.get(data.size() - 1).getDistance();
            this.lastPlaceId = data.get(data.size() - 1).getId();
        }
        this.distanceOffset = distanceOffset;
        loading = false;
        // Passing isFullList true means no further pages are requested.
        hasMore = !isFullList;
    }

    /**
     * Linear search by id that skips null entries and returns -1 when the place is null or absent;
     * place.getId() must be non-null.
     */
    public int getPosByPlace(PlaceLite place) {
        if(place == null) {
            return -1;
        }

        for(int i = 0; i < places.size(); i++) {
            if((places.get(i) != null) && place.getId().equals(places.get(i).getId()))
                return i;
        }
        return -1;
    }

    public PlaceLite getItem(int position) {
        return places.get(position);
    }

    @Override
    public PlaceViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        View view = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.view_places_list_item, parent, false);
        return new PlaceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PlaceViewHolder viewHolder, int position) {
        final PlaceLite place = getItem(position);
        viewHolder.bind(place);
        // the last row of the list that the cursor describes asks once for the next page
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
     * Caches the row's views and sends clicks on the whole row to the listener.
     */
    class PlaceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private TextView vienosAvailableLabel;
        private TextView placeName;
        private ImageView placeImage;
        private LinearLayout filterTags;
        private SimpleDiamondImageButton frinksCountButton;
        private TextView placeAddress;

        public PlaceViewHolder(View view){
            super(view);
            vienosAvailableLabel = (TextView) view.findViewById(R.id.placeListItem_vienosAvailableLabel);
            placeName = (TextView) view.findViewById(R.id.placesListItem_placeName);
            placeImage = (ImageView) view.findViewById(R.id.place_list_item_image);
            filterTags = (LinearLayout) view.findViewById(R.id.placesListItem_filterTags);
            frinksCountButton = (SimpleDiamondImageButton) view.findViewById(R.id.placeListItem_frinksCount);
            placeAddress = (TextView) view.findViewById(R.id.placesListItem_placeAddress);

            view.setOnClickListener(this);
        }

        /**
         * Concatenates the assets base URL, the fixed path, the filter id, the country code with
         * no separator, and "_icon".
         */
        private String buildFilterIconUrl(String filterId, String countryCode) {
            return context.getString(R.string.assets_base_url) + "biz/venue_filters/" + filterId + countryCode + "_icon";
        }

        public void bind(final PlaceLite placeItem){
            placeName.setText(placeItem.getName());
            // The photo list may be null or empty; SOURCE caches only the original download, and
            // the colour drawable shows while it loads.
            if (placeItem.getPhotos() != null && placeItem.getPhotos().size() > 0) {
                imageLoader
                    .load(placeItem.getPhotos().get(0))
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .placeholder(R.drawable.app_color_background)
                    .into(placeImage);
            } else {
                // Loading the colour through the image loader rather than setting it directly also
                // replaces any request still pending on this recycled view.
                imageLoader
                    .load(R.drawable.app_color_background)
                    .into(placeImage);
            }

            placeAddress.setText(placeItem.getLocation().getAddress());

            // Only-listing places show no frinks count
            if(!placeItem.isOnlyListing()) {
                // Note: this needs to be done BEFORE we check the active reservation
                if(placeItem.getFrinksCount() > 0) {
                    frinksCountButton.setText(String.valueOf(placeItem.getFrinksCount()));
                    frinksCountButton.shakeOnce(); // Give it a little shake
                    frinksCountButton.setDiamondColor(R.color.app_color_blue);
                } else {
                    // Writing 0 back into the model also makes the quantity text below use 0.
                    placeItem.setFrinksCount(0); // make sure it's not negative
                    frinksCountButton.setText("0");
                    frinksCountButton.setDiamondColor(R.color.app_inactive);
                }

                frinksCountButton.setVisibility(View.VISIBLE);
                vienosAvailableLabel.setVisibility(View.VISIBLE);
            } else {
                frinksCountButton.setVisibility(View.GONE);
                vienosAvailableLabel.setVisibility(View.GONE);
            }


            // Read after the clamp above, so a negative count reaches getQuantityText as 0; the
            // label text is set even when the label is hidden.
            int frinksCount = placeItem.getFrinksCount();
            vienosAvailableLabel.setText(resources.getQuantityText(R.plurals.numberOfVienosAvailable, frinksCount));

            // Comes after the count colouring so that it overrides it for the reservation's venue;
            // each link in the chain is null-checked first.
            if(reservation != null && reservation.getVenue() != null && reservation.getVenue().get_id() != null && reservation.getVenue().get_id().equals(placeItem.getId())) {
                frinksCountButton.setDiamondColor(R.color.app_strong);
            }

            filterTags.removeAllViews(); // Prevent duplicate tags on data event
            // Marks this bind, so icons still loading for an earlier one are not added.
            final Object bind = new Object();
            // A new object per bind, compared by identity in the load callback.
            filterTags.setTag(bind);
            if(placeItem.getFilters() != null){
                for (int i = 0; i < placeItem.getFilters().size(); i++) {
                    // Each filter gets a fresh ImageView that joins filterTags only in
                    // onResourceReady, so icons appear in load order rather than filter order.
                    final ImageView filterIcon = new ImageView(context);
                    filterIcon.setLayoutParams(new ViewGroup.LayoutParams(iconSize, iconSize));
                    // The padding is 10 raw pixels per side, not dp.
                    filterIcon.setPadding(10, 0, 10, 0);

                    // Note: we only add icons if they exist

                    String iconUrl = buildFilterIconUrl(placeItem.getFilters().get(i), placeItem.getLocation().getCountry());
                    imageLoader.load(iconUrl)
                        .listener(new RequestListener<String, GlideDrawable>() {
                            @Override
                            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                // Returning false keeps Glide's default failure handling; the icon
                                // is then never added to the row.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                // A recycled row carries a newer tag, so a late callback from an
                                // earlier bind fails this identity check and adds nothing.
                                if (filterTags.getTag() == bind) {
                                    filterTags.addView(filterIcon);
                                }
                                // Returning false also lets Glide put the image into filterIcon.
                                return false;
                            }
                        })
                        .into(filterIcon);
                }
            }
        }

        @Override
        public void onClick(View view) {
            // This is -1 (NO_POSITION) if the row was removed before the click is handled.
            int position = getAdapterPosition();
            // Passes the row image as the transition view and true as the last argument.
            listener.onListItemClickListener(placeImage, position, true);
        }
    }

    /**
     * Lets the host load the next page from the cursor values and react to row taps.
     */
    public interface PlacesListInterface {
        void onPaginationNext(int offset, float lastDistance, String lastPlaceId);
        void onListItemClickListener(View transitionView, int position, boolean timelineVisibleOveride);
    }
}
