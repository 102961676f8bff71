/*
 * Reads the search point, country and distance offset from the launching intent, attaches an empty
 * list, then asks the API for the announcements of that point. The callback either shows the
 * empty-state view or hands the list to the inner adapter. The adapter draws one row per
 * announcement and sends a row tap back to openVenue, which passes on the same offset.
 */
package com.calrira.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.calrira.android.R;
import com.calrira.android.server.API;
import com.calrira.android.server.ApiErrorResult;
import com.calrira.android.server.ApiResult;
import com.calrira.android.server.NetCallback;
import com.calrira.android.server.models.Announcement;
import com.calrira.android.server.models.PlaceLite;
import com.calrira.android.server.models.PlacesAnnouncementsResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Lists the announcements of the venues near the searched point ("location_lat_lng", with
 * "location_country"). Venue distances are from the searched point, so the user's offset from it
 * ("user_location_diff_from_searched", km) is added, as on the places screen. A row opens its
 * venue.
 */
public class CalriraAnnouncementsActivity extends CalriraActivity {

    /**
     * Read once in onCreate with 0 as the default, so a launch without the extra shows venue
     * distances unchanged. Both the row distances and the venue screen use it.
     */
    private float distanceOffset;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionLogo.setVisibility(View.GONE);
        toolbarTitle.setText(R.string.announcements_title);
        toolbarTitle.setVisibility(View.VISIBLE);

        // Unchecked cast: an extra of another type throws ClassCastException here, and a missing
        // extra gives null, which is passed to the API call as is.
        HashMap<String, String> location = (HashMap<String, String>) getIntent().getSerializableExtra("location_lat_lng");
        distanceOffset = getIntent().getFloatExtra("user_location_diff_from_searched", 0);

        // The adapter is attached empty before the request, so the list shows no rows until the
        // callback fills it.
        final AnnouncementsAdapter adapter = new AnnouncementsAdapter();
        RecyclerView list = (RecyclerView) findViewById(R.id.announcements_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);

        API.getApi(true).getAnnouncements(location, getIntent().getStringExtra("location_country")).enqueue(new NetCallback<ApiResult<PlacesAnnouncementsResult>>() {
            @Override
            public void onSuccess(ApiResult<PlacesAnnouncementsResult> result) {
                List<Announcement> announcements = result.getResult().getAnnouncements();
                // Null and empty are handled alike: the adapter keeps its initial empty list and
                // only the empty-state view is made visible.
                if (announcements == null || announcements.isEmpty()) {
                    findViewById(R.id.announcements_empty).setVisibility(View.VISIBLE);
                } else {
                    adapter.setAnnouncements(announcements);
                }
            }

            @Override
            public void onApiError(ApiErrorResult result) {
                // On an API error only a toast is shown; the list stays empty and nothing is
                // retried.
                Toast.makeText(CalriraAnnouncementsActivity.this, result.getError(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    int getLayoutResId() {
        return R.layout.a_calrira_announcements;
    }

    private void openVenue(PlaceLite venue) {
        Intent goToVenue = new Intent(this, PlaceInfoActivity.class);
        // The venue screen is told the launch came from here and gets the same offset this screen
        // added to the row distances.
        goToVenue.putExtra(PlaceInfoActivity.ARG_FROM_WHERE, "announcements");
        goToVenue.putExtra(PlaceInfoActivity.ARG_PLACE_ID, venue.getId());
        goToVenue.putExtra(PlaceInfoActivity.ARG_DIFFERENCE_FROM_CURRENT_LOCATION_IN_METERS, distanceOffset);
        startActivity(goToVenue);
    }

    class AnnouncementsAdapter extends RecyclerView.Adapter<AnnouncementsAdapter.ViewHolder> {

        /**
         * Starts empty so getItemCount is 0 before the response; setAnnouncements later swaps in
         * the response's own list object, not a copy.
         */
        private List<Announcement> announcements = new ArrayList<>();

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.a_calrira_announcements_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            final Announcement announcement = announcements.get(position);
            holder.venue.setText(announcement.getVenue().getName());
            // Adds the offset to the venue distance and keeps one decimal: a venue at 2.34 with an
            // offset of 0.5 gives 2.84, shown as "2.8". String.format uses the default locale, so
            // the separator may be a comma.
            holder.distance.setText(getString(R.string.announcements_distance,
                    String.format("%.1f", announcement.getVenue().getDistance() + distanceOffset)));
            holder.text.setText(announcement.getText());
            // Set on every bind because holders are reused for other rows; the lambda captures
            // this row's announcement, not its position.
            holder.itemView.setOnClickListener(v -> openVenue(announcement.getVenue()));
        }

        @Override
        public int getItemCount() {
            return announcements.size();
        }

        void setAnnouncements(List<Announcement> announcements) {
            this.announcements = announcements;
            // Redraws every row, since the whole list is replaced at once.
            notifyDataSetChanged();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            final TextView venue;
            final TextView distance;
            final TextView text;

            ViewHolder(View view) {
                super(view);
                venue = (TextView) view.findViewById(R.id.announcementsItem_venue);
                distance = (TextView) view.findViewById(R.id.announcementsItem_distance);
                text = (TextView) view.findViewById(R.id.announcementsItem_text);
            }
        }
    }
}
