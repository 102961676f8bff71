/*
 * Shows a venue's vieno types as themed cards in a list or, for a listing-only venue, a card where
 * the user can express interest in it. The place arrives either through newInstance(place,
 * tooFarAway), whose arguments onCreate reads and onViewCreated then loads, or through
 * setPlaceLite, which loads at once. Each load clears the cards, fetches every active type by id,
 * and adds each answer to VienoTypesAdapter as it comes in; a running load number drops answers
 * from an earlier load. The fragment and adapter share frinksCount, tooFarAway and place, which
 * decide each card's colors and label, and loadVienoAmount refreshes frinksCount from the server.
 * Reserve taps go to the VienoTypeInterface found on the host in onAttach.
 */
package com.calrira.android.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.calrira.android.R;
import com.calrira.android.core.Analytics;
import com.calrira.android.core.SavedData;
import com.calrira.android.eventbus.PlaceAmountChanged;
import com.calrira.android.server.API;
import com.calrira.android.server.ApiErrorResult;
import com.calrira.android.server.ApiResult;
import com.calrira.android.server.NetCallback;
import com.calrira.android.server.models.PlaceLite;
import com.calrira.android.server.models.PlaceVienoType;
import com.calrira.android.server.models.VenueVienosAmountResult;
import com.calrira.android.server.models.VienoType;
import com.calrira.android.server.models.VienoTypeResult;
import com.calrira.android.views.Button;
import com.calrira.android.views.DiamondImageButton;
import com.calrira.android.views.HTMLTextView;
import com.calrira.android.views.TextView;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class PlaceVienoTypesFragment extends CalriraFragment {
    private RecyclerView recyclerView;
    private VienoTypesAdapter adapter;

    /**
     * Types as sent with the place; only their ids, active flags and prices are read here, since
     * loadVienoTypes fetches each full type by id.
     */
    private List<PlaceVienoType> vienoTypes;
    /**
     * Vienos left at the venue; binding only checks whether it is above zero, which picks theme
     * colors and a diamond "1" or grey cards and a "0".
     */
    private int frinksCount;
    /**
     * When true, cards with vienos left still get a greyed reserve button.
     */
    private boolean tooFarAway;

    private PlaceLite place;
    private VienoTypeInterface listener;
    private Button showInterestButton;

    private CardView expressInterestContainer;
    private TextView showInterestSuccessLabel;

    /**
     * True only when onCreate read the place from arguments, so onViewCreated must start the load
     * itself.
     */
    private boolean fromArguments = false;
    // Counts the loads of vieno types, so answers to an earlier load are told apart.
    private int loads = 0;

    /**
     * Stores the count only when it crosses zero, since cards differ only between zero and above
     * zero. Example: count 0 and 4 arrives, so 4 is stored and all cards redraw; count 4 and 2
     * arrives, so 4 is kept and nothing redraws.
     */
    public void setVienoAmount(int vienoAmount) {
        if (frinksCount == 0 && vienoAmount != 0 || (vienoAmount == 0 && frinksCount != 0)) {
            frinksCount = vienoAmount;
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Asks the server for the venue's current count of vienos left and shows it on the cards. A
     * venue opened from the places list (listPosition 0 or more) gets it on the list and the map
     * too; -1 posts nothing.
     */
    public void loadVienoAmount(final int listPosition) {
        // Held for onSuccess, which compares it by reference with place because setPlaceLite can
        // switch venues before the answer arrives.
        final PlaceLite asked = place;
        API.getApi(false).getVienosAmount(place.getId()).enqueue(new NetCallback<ApiResult<VenueVienosAmountResult>>() {
            @Override
            public void onSuccess(ApiResult<VenueVienosAmountResult> result) {
                // a venue opened since then keeps its own count
                if (asked != place) {
                    return;
                }
                setVienoAmount(result.getResult().getAmount());
                // A failed request leaves the count and the list as they were.
                if (listPosition >= 0) {
                    EventBus.getDefault().post(new PlaceAmountChanged(listPosition, result.getResult().getAmount()));
                }
            }

            @Override
            public void onApiError(ApiErrorResult result) {

            }
        });
    }

    /**
     * Implemented by the host activity or parent fragment; it gets the full VienoType of the card
     * whose reserve button was tapped.
     */
    public interface VienoTypeInterface {
        void onReserveButtonClicked(VienoType vienoType);
    }

    /**
     * Leaves the arguments empty, so fromArguments stays false and nothing loads until
     * setPlaceLite is called.
     */
    public static PlaceVienoTypesFragment newInstance() {
        return new PlaceVienoTypesFragment();
    }

    /**
     * Call only after onViewCreated, because loadVienoTypes reaches the list and listing views
     * bound there. A place with a null list of types loads nothing and leaves the current cards on
     * screen.
     */
    public void setPlaceLite(PlaceLite place, Boolean tooFarAway) {
        this.place = place;
        vienoTypes = place.getVieno_types();
        frinksCount = place.getFrinksCount();
        this.tooFarAway = tooFarAway;
        loadVienoTypes();
    }

    /**
     * The place goes in as a parcelable so onCreate can read it back under the same keys when the
     * fragment is recreated.
     */
    public static PlaceVienoTypesFragment newInstance(PlaceLite place, boolean tooFarAway) {
        PlaceVienoTypesFragment fragment = new PlaceVienoTypesFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("place_lite", place);
        bundle.putBoolean("isTooFarAway", tooFarAway);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter exists before any view so setVienoAmount and later loads can use it; its
        // list starts empty.
        adapter = new VienoTypesAdapter(new ArrayList<>(5));

        Bundle argument = getArguments();
        // A bundle with no entries counts as no arguments.
        if (argument != null && !argument.isEmpty()) {
            place = argument.getParcelable("place_lite");
            frinksCount = place.getFrinksCount();
            vienoTypes = place.getVieno_types();
            tooFarAway = argument.getBoolean("isTooFarAway");
            fromArguments = true;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The activity is checked before the parent fragment; if neither implements the interface,
        // attaching fails with a RuntimeException.
        if (context instanceof VienoTypeInterface) {
            listener = (VienoTypeInterface) context;
        } else if (getParentFragment() instanceof VienoTypeInterface) {
            listener = (VienoTypeInterface) getParentFragment();
        } else {
            throw new RuntimeException(context.toString() + " must implement VienoTypeInterface");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Cleared so the detached fragment holds no reference to its host.
        listener = null;
    }

    private void loadVienoTypes() {
        if (vienoTypes == null) {
            return;
        }

        // A listing-only venue hides the types list and shows the express-interest card instead.
        if (place.isOnlyListing()) {
            recyclerView.setVisibility(View.GONE);

            showListingState();
        } else {
            recyclerView.setVisibility(View.VISIBLE);

            hideListingViews();

            // Clearing and raising the load number both happen before any request is sent, so
            // every answer from the previous load finds a different number and is dropped.
            adapter.clearVienoTypes();
            final int load = ++loads;

            for (final PlaceVienoType vienoType : vienoTypes) {
                if (!vienoType.isActive()) { // skip inactive vieno types
                    continue;
                }

                // One request per active type. Answers arrive in any order, so appended cards
                // follow arrival order rather than the order of vienoTypes; a failed request
                // leaves that type without a card.
                API.getApi(true).getVienoType(vienoType.get_id()).enqueue(new NetCallback<ApiResult<VienoTypeResult>>() {
                    @Override
                    public void onSuccess(ApiResult<VienoTypeResult> response) {
                        handleVienoTypeResult(response);
                    }

                    @Override
                    public void onApiError(ApiErrorResult errorResult) {

                    }

                    public void handleVienoTypeResult(ApiResult<VienoTypeResult> data) {
                        // An answer to an earlier load came after the cards were cleared.
                        if (load != loads) {
                            return;
                        }
                        // An answer with no type adds no card.
                        if (data.getResult().getVieno_type() != null) {
                            VienoType vType = data.getResult().getVieno_type();
                            // The price shown is the one on the place's entry for this type,
                            // copied onto the fetched type.
                            vType.setPrice(vienoType.getPrice());

                            // A "specific_brand" type goes to index 0 and any other type string is
                            // appended. Example: if two specific_brand answers arrive, the later
                            // one ends up first.
                            switch (vType.getType()) {
                                case "specific_brand":
                                    adapter.addVienoType(vType, 0);
                                    break;
                                default:
                                    adapter.addVienoType(vType);
                                    break;
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * A listing the user already claimed shows the success label; otherwise the button sends
     * requestListing for this place.
     */
    private void showListingState() {
        expressInterestContainer.setVisibility(View.VISIBLE);

        if (place.isListingClaimedByUser()) {
            showInterestSuccessLabel.setVisibility(View.VISIBLE);
            showInterestButton.setVisibility(View.GONE);

            // The hidden button also loses its click action.
            showInterestButton.setOnClickListener(null);
        } else {
            showInterestSuccessLabel.setVisibility(View.GONE);
            showInterestButton.setVisibility(View.VISIBLE);

            showInterestButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // On success and on an API error alike, the place object is marked claimed and
                    // the button gives way to the success label; only success logs the analytics
                    // event.
                    API.getApi(true).requestListing(place.getId()).enqueue(new NetCallback<ApiResult<Object>>() {
                        @Override
                        public void onSuccess(ApiResult<Object> response) {
                            handleListingResult(response);
                        }

                        @Override
                        public void onApiError(ApiErrorResult apiErrorResult) {
                            place.setListingClaimedByUser(true);
                            showInterestButton.setVisibility(View.GONE);
                            showInterestSuccessLabel.setVisibility(View.VISIBLE);
                        }

                        public void handleListingResult(ApiResult<Object> data) {
                            place.setListingClaimedByUser(true);
                            showInterestButton.setVisibility(View.GONE);
                            showInterestSuccessLabel.setVisibility(View.VISIBLE);
                            Analytics.requestListing(place);
                        }


                    });
                }
            });
        }
    }

    /**
     * Undoes everything showListingState may have shown, for a venue that is not listing-only.
     */
    private void hideListingViews() {
        expressInterestContainer.setVisibility(View.GONE);
        showInterestButton.setVisibility(View.GONE);
        showInterestButton.setOnClickListener(null);
        showInterestSuccessLabel.setVisibility(View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.f_bar_vieno_types, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = (RecyclerView) view.findViewById(R.id.barInfoVienoTypes_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        expressInterestContainer = (CardView) view.findViewById(R.id.barInfoVienoTypes_expressInterestContainer);
        showInterestButton = (Button) view.findViewById(R.id.barInfoVienoTypes_showInterestButton);
        showInterestSuccessLabel = (TextView) view.findViewById(R.id.barInfoVienoTypes_showInterestSuccessLabel);

        // A place given through setPlaceLite is loaded there instead.
        if (fromArguments) {
            loadVienoTypes();
        }
    }

    /**
     * Inner class: binding reads the fragment's frinksCount, tooFarAway, place, listener and
     * recyclerView. Its own list is separate from the fragment's vienoTypes field.
     */
    public class VienoTypesAdapter extends RecyclerView.Adapter<VienoTypesAdapter.ViewHolder> {
        private final List<VienoType> vienoTypes;
        private RequestManager requestManager;

        public class ViewHolder extends RecyclerView.ViewHolder {
            public final TextView vieno;
            public final HTMLTextView vienoDescription;
            public final ImageView vienoBackground;
            public final Button reserveButton;
            public final DiamondImageButton diamondImageButton;

            public ViewHolder(View view) {
                super(view);
                vieno = (TextView) view.findViewById(R.id.vienoType_vieno);
                vienoDescription = (HTMLTextView) view.findViewById(R.id.vienoType_details);
                vienoBackground = (ImageView) view.findViewById(R.id.vienoType_backgroundImage);
                reserveButton = (Button) view.findViewById(R.id.vienoType_button);
                diamondImageButton = (DiamondImageButton) view.findViewById(R.id.vienoType_diamondImage);
            }
        }

        public VienoTypesAdapter(List<VienoType> vienoTypes) {
            this.vienoTypes = vienoTypes;
            // Built in onCreate, which runs after onAttach, so getContext is available here.
            requestManager = Glide.with(getContext());
        }

        @Override
        public VienoTypesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_vieno_types_list_item, parent, false);
            return new ViewHolder(view);
        }

        /**
         * Inserts at the given index and scrolls the list to the top so the new first card is in
         * view.
         */
        public void addVienoType(VienoType vienoType, int position) {
            vienoTypes.add(position, vienoType);

            notifyItemInserted(position);

            recyclerView.scrollToPosition(0); // Scroll to top
        }

        public void addVienoType(VienoType vienoType) {
            vienoTypes.add(vienoType);

            // The appended card sits at the last index, size minus one.
            notifyItemInserted(vienoTypes.size() - 1);
        }

        @Override
        public void onBindViewHolder(final VienoTypesAdapter.ViewHolder holder, int position) {
            final VienoType vienoType = vienoTypes.get(position);

            // Reset the image view's layout before loading a new background
            holder.vienoBackground.layout(0, 0, 0, 0);

            // A background image takes precedence; without one, any old image is cleared and the
            // theme color is used. Color.parseColor throws IllegalArgumentException on a string it
            // cannot parse, so every theme color must be in a form it accepts.
            if (vienoType.getTheme().getBackground_image() != null) {
                requestManager.load(vienoType.getTheme().getBackground_image()).centerCrop().into(holder.vienoBackground);
            } else {

                holder.vienoBackground
                        .setImageDrawable(null);
                holder.vienoBackground
                        .setBackgroundColor(Color.parseColor(vienoType.getTheme().getBackground_color()));
            }

            holder.vieno.setText(vienoType.getDrink_sentence(getCalriraApplication()));
            holder.vieno
                    .setTextColor(Color.parseColor(vienoType.getTheme().getTitle_color()));

            holder.vienoDescription.setText(vienoType.getDescription());
            holder.vienoDescription
                    .setTextColor(Color.parseColor(vienoType.getTheme().getDescription_color()));

            // Only use the theme's button and diamond colors if there are frinks available
            if (frinksCount > 0) {
                holder.reserveButton
                        .setBackgroundColor(Color.parseColor(vienoType.getTheme().getButton_color()));
                holder.reserveButton
                        .setTextColor(Color.parseColor(vienoType.getTheme().getButton_text_color()));

                holder.diamondImageButton
                        .setDiamondColor(Color.parseColor(vienoType.getTheme().getDiamond_color()));

                // The diamond shows "1" whenever vienos are left and "0" otherwise, never the
                // actual count.
                holder.diamondImageButton.setText("1");

                // Grey out the 'reserve' button if the user is completed or too far away
                if (SavedData.getUser().getCompleted() || tooFarAway) {
                    holder.reserveButton.setBackgroundColor(getResources()
                            .getColor(R.color.app_inactive));
                }

            } else {
                holder.reserveButton.setOnClickListener(null);

                holder.reserveButton.setBackgroundColor(getResources()
                        .getColor(R.color.app_inactive));
                holder.reserveButton.setTextColor(getResources().getColor(R.color.white));
                holder.diamondImageButton
                        .setDiamondColor(getResources().getColor(R.color.app_inactive));

                holder.diamondImageButton.setText("0");
            }

            //user has vieno reservation for this vieno type
            if (SavedData.getUser().getUnusedReservation() != null
                    && place.getId().equals(SavedData.getUser().getUnusedReservation().getVenue().get_id())
                    && vienoType.get_id().equals(SavedData.getUser().getUnusedReservation().getVieno_type().get_id())
                    ) {
                // An unused reservation for both this venue's id and this type's id greys the
                // button, whitens its text and relabels it, overriding the colors set above.
                holder.reserveButton.setBackgroundColor(getResources()
                        .getColor(R.color.app_inactive));
                holder.reserveButton.setTextColor(getResources().getColor(R.color.white));
                holder.reserveButton.setText(R.string.vieno_type_your_drink);

            } else {
                holder.reserveButton.setText(getString(R.string.bar_info_button_reserve));
            }

            // Set on each bind, so a recycled holder always reports the type it currently shows.
            holder.reserveButton
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onReserveButtonClicked(vienoType);
                        }
                    });
        }

        @Override
        public int getItemCount() {
            return vienoTypes.size();
        }

        /**
         * Empties the cards and redraws the whole list; each load starts with it.
         */
        public void clearVienoTypes() {
            vienoTypes.clear();
            notifyDataSetChanged();
        }
    }
}
