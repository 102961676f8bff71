/*
 * Screen that loads news from the server with a single request and lists it. onCreate sends the
 * request and, on success, sets a NewsListAdapter over the returned items; each row shows the
 * title, a description with tappable links and the creation date as day/month/year.
 */
package com.calrira.android.activities;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calrira.android.R;
import com.calrira.android.server.API;
import com.calrira.android.server.ApiErrorResult;
import com.calrira.android.server.ApiResult;
import com.calrira.android.server.NetCallback;
import com.calrira.android.server.models.NewItem;
import com.calrira.android.server.models.NewsResult;
import com.calrira.android.views.HTMLTextView;

import java.util.Calendar;
import java.util.List;

public class MessagesActivity extends CalriraActivity {

    private RecyclerView newsList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // actionLogo belongs to the base class; this screen hides it.
        actionLogo.setVisibility(View.GONE);
        newsList = (RecyclerView) findViewById(R.id.news_recyclerview);
        newsList.setLayoutManager(new LinearLayoutManager(this));
        // Only this one request runs, with no paging or refresh; on an API error the list gets no
        // adapter and stays empty.
        API.getApi(true).getNews(0, 40).enqueue(new NetCallback<ApiResult<NewsResult>>() {
            @Override
            public void onSuccess(ApiResult<NewsResult> response) {
                onNewsResult(response);
            }

            public void onNewsResult(ApiResult<NewsResult> apiResult) {
                // The adapter keeps this list as given, so its size sets getItemCount.
                newsList.setAdapter(new NewsListAdapter(apiResult.getResult().getNews()));
            }

            @Override
            public void onApiError(ApiErrorResult apiErrorResult) {

            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Slide animation for going back, applied after super starts the finish.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    int getLayoutResId() {
        return R.layout.a_messages;
    }

    public class NewsListAdapter extends RecyclerView.Adapter<NewsListAdapter.ViewHolder> {

        private final List<NewItem> news;

        public NewsListAdapter(List<NewItem> news) {
            this.news = news;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_messages_list_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            NewItem item = news.get(position);
            holder.title.setText(item.getTitle());
            holder.description.setText(item.getDescription());
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(item.getCreatedOn());
            // Calendar.MONTH counts from 0, so 1 is added: an item created on day 5 of March shows
            // 5/3/ followed by the year, with no zero padding.
            holder.date.setText(calendar.get(Calendar.DAY_OF_MONTH) + "/" + (calendar.get(Calendar.MONTH) + 1) + "/" + calendar.get(Calendar.YEAR));
        }

        @Override
        public int getItemCount() {
            return news.size();
        }


        public class ViewHolder extends RecyclerView.ViewHolder {
            public final TextView title;
            public final HTMLTextView description;
            public final TextView date;

            public ViewHolder(View view) {
                super(view);
                title = (TextView) view.findViewById(R.id.newsListItem_title);
                description = (HTMLTextView) view.findViewById(R.id.newsListItem_description);
                // LinkMovementMethod lets taps on links in the description open them; Linkify with
                // ALL covers web, email, phone and map patterns.
                description.setMovementMethod(LinkMovementMethod.getInstance());
                Linkify.addLinks(description, Linkify.ALL);
                date = (TextView) view.findViewById(R.id.newsListItem_date);
            }
        }
    }

}
