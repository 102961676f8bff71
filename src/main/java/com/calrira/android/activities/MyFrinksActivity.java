/*
 * Lists the user's previous completions with two headline counters above them, and opens a survey
 * dialog when a row is tapped. onCreate wires the adapter and layout manager, then enqueues two
 * independent requests whose replies land in loadCompletions and updateStats, in whichever order
 * they return. The activity is also the adapter's click listener, so a tap comes back through
 * onListItemClickListener, which fetches that completion's survey and hands it to showSurvey.
 * Answering the survey marks the tapped row through the adapter by its position.
 */
package com.calrira.android.activities;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.calrira.android.R;
import com.calrira.android.adapters.MyFrinksListAdapater;
import com.calrira.android.core.Analytics;
import com.calrira.android.core.MyLinearLayoutManager;
import com.calrira.android.core.Utils;
import com.calrira.android.fragments.SurveyDialogsFragment;
import com.calrira.android.server.API;
import com.calrira.android.server.ApiErrorResult;
import com.calrira.android.server.ApiResult;
import com.calrira.android.server.NetCallback;
import com.calrira.android.server.models.PreviousFrinksResult;
import com.calrira.android.server.models.Stats;
import com.calrira.android.server.models.SurveyResult;

public class MyFrinksActivity extends CalriraActivity implements MyFrinksListAdapater.OnClickListener {
    private RecyclerView recyclerView;
    private MyFrinksListAdapater adapter;
    private MyLinearLayoutManager layoutManager;

    @Override
    int getLayoutResId() {
        return R.layout.a_user_previous_frinks;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        actionLogo.setVisibility(View.GONE);
        toolbarTitle.setText(R.string.previousVienos_listTitle);
        toolbarTitle.setVisibility(View.VISIBLE);

        recyclerView = (RecyclerView) findViewById(R.id.myFrinks_list);

        // The activity passes itself as the third argument, which is how row taps reach
        // onListItemClickListener.
        adapter = new MyFrinksListAdapater(this, Glide.with(this), this);

        recyclerView.setAdapter(adapter);

        layoutManager = new MyLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // Called with 0 and 40. An error reply is dropped silently, so the list stays as the
        // adapter started, with no message to the user.
        API.getApi(true)
                .getFrinks(0, 40)
                .enqueue(new NetCallback<ApiResult<PreviousFrinksResult>>() {
                    @Override
                    public void onSuccess(ApiResult<PreviousFrinksResult> result) {
                        loadCompletions(result);
                    }

                    @Override
                    public void onApiError(ApiErrorResult error) {
                    }
                });

        //============================================================
        // get Stats, to update the VIENO count and BARS count
        //============================================================
        API.getApi(false).getStats().enqueue(new NetCallback<ApiResult<Stats>>() {
            @Override
            public void onSuccess(ApiResult<Stats> data) {
                updateStats(data);
            }

            @Override
            public void onApiError(ApiErrorResult error) {
                // do nothing
            }
        });

        Analytics.goToUsersRecentFrinks();
    }

    public void updateStats(ApiResult<Stats> response) {
        // update VIENOS SPAN
        int[] styles = {R.style.Headline, R.style.Medium};
        String vienos = getString(R.string.user_profile_vienos_count, response.getResult().getCompletionCount());
        TextView vienosSpan = (TextView) findViewById(R.id.userProfile_userFrinksCount);
        vienosSpan.setText(Utils.applyStylesInStrings(this, vienos.split("!@"), styles));

        // update PLACES SPAN
        String places = getString(R.string.user_profile_places_count, response.getResult().getBarsCount());
        TextView placesSpan = (TextView) findViewById(R.id.userProfile_userPlacesCount);
        placesSpan.setText(Utils.applyStylesInStrings(this, places.split("!@"), styles));
    }

    public void loadCompletions(ApiResult<PreviousFrinksResult> response) {
        // With an error set, the adapter is left untouched rather than cleared.
        if (response.getError() != null)
            return;

        adapter.setCompletions(response.getResult().getPreviousFrinks());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applied after super.onBackPressed so that leaving the screen slides it out to the right.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onListItemClickListener(String completionId, final int position) {
        // The position is captured as final so that, once the survey is answered, the same adapter
        // row is marked.
        API.getApi(true).getSurveyForCompletion(completionId)
                .enqueue(new NetCallback<ApiResult<SurveyResult>>() {
                    @Override
                    public void onSuccess(ApiResult<SurveyResult> response) {
                        showSurvey(response, position);
                    }

                    @Override
                    public void onApiError(ApiErrorResult error) {
                        // On failure no dialog is shown; the server's error text is shown as a
                        // toast instead.
                        Toast.makeText(MyFrinksActivity.this, error.getError(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    public void showSurvey(ApiResult<SurveyResult> response, final int position) {
        SurveyDialogsFragment fragment = SurveyDialogsFragment.newInstance(response.getResult().getSurvey());

        // show only commits a fragment transaction, so setting the listener on the next line still
        // happens before the user can answer.
        fragment.show(getSupportFragmentManager(), null);
        fragment.setOnSurveyAnsweredInteractor(new SurveyDialogsFragment.OnSurveyAnswered() {
            @Override
            public void onSurveyAnswered() {
                Toast.makeText(MyFrinksActivity.this,
                        MyFrinksActivity.this.getString(R.string.surveys_thank_you),
                        Toast.LENGTH_SHORT).show();

                adapter.setSurveyAnswered(position);
            }
        });
    }
}
