/*
 * Turns the extra with the previous selection into the map the adapter works on, then loads the
 * country's filters into the list. The same map object is handed to the adapter and returned on
 * apply, so whatever the adapter records in it is what the caller receives.
 */
package com.calrira.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.calrira.android.R;
import com.calrira.android.adapters.FiltersAdapter;
import com.calrira.android.core.Analytics;
import com.calrira.android.server.API;
import com.calrira.android.server.ApiErrorResult;
import com.calrira.android.server.ApiResult;
import com.calrira.android.server.NetCallback;
import com.calrira.android.server.models.Filter;

import java.util.HashMap;
import java.util.List;

/**
 * Shows the venue filters of the country in the "country" extra, checked as in
 * "lastSelectedFilters". Applying returns the checked states by filter id as "SELECTED_FILTERS"
 * with RESULT_OK; back returns nothing.
 */
public class FiltersActivity extends CalriraActivity implements View.OnClickListener {

    private HashMap<String, Boolean> selectedFilters;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionLogo.setVisibility(View.GONE);
        toolbarTitle.setText(R.string.filters_title);
        toolbarTitle.setVisibility(View.VISIBLE);

        // null before the first selection on the places screen
        selectedFilters = (HashMap<String, Boolean>) getIntent().getSerializableExtra("lastSelectedFilters");
        // With a new empty map, applying without changes returns an empty map.
        if (selectedFilters == null) {
            selectedFilters = new HashMap<>();
        }

        final FiltersAdapter adapter = new FiltersAdapter(this, Glide.with(this), selectedFilters);
        RecyclerView list = (RecyclerView) findViewById(R.id.filters_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        findViewById(R.id.filters_apply).setOnClickListener(this);

        API.getApi(true).getFilters(getIntent().getStringExtra("country")).enqueue(new NetCallback<ApiResult<List<Filter>>>() {
            @Override
            public void onSuccess(ApiResult<List<Filter>> result) {
                // The filters arrive after the adapter was attached, so the list fills only when
                // this runs; on an API error setFilters is never called and only a toast is shown.
                adapter.setFilters(result.getResult());
            }

            @Override
            public void onApiError(ApiErrorResult result) {
                Toast.makeText(FiltersActivity.this, result.getError(), Toast.LENGTH_SHORT).show();
            }
        });

        // Logged right after the request is queued, whatever its outcome.
        Analytics.goToFiltersScreen();
    }

    @Override
    int getLayoutResId() {
        return R.layout.a_filters;
    }

    @Override
    public void onClick(View v) {
        Intent data = new Intent();
        // Applying always returns RESULT_OK with the map as it stands, changed or not.
        data.putExtra("SELECTED_FILTERS", selectedFilters);
        setResult(RESULT_OK, data);
        finish();
    }
}
