/*
 * Lists news items. onCreate sets the toolbar title, attaches an empty adapter and requests news
 * from the API with arguments 0 and 40. On success the callback hands the returned list to the
 * adapter, which redraws every row. Opening the screen also clears the saved "latest_news"
 * notification and posts a BadgeRemove event so drawer subscribers hide that badge. If the request
 * fails, the list stays empty.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calrira.android.R;
import com.calrira.android.core.Analytics;
import com.calrira.android.core.SavedData;
import com.calrira.android.eventbus.BadgeRemove;
import com.calrira.android.server.API;
import com.calrira.android.server.ApiErrorResult;
import com.calrira.android.server.ApiResult;
import com.calrira.android.server.NetCallback;
import com.calrira.android.server.models.NewItem;
import com.calrira.android.server.models.NewsResult;
import com.calrira.android.views.HTMLTextView;

import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class CalriraNewsActivity extends CalriraActivity {


	private RecyclerView recyclerView;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		actionLogo.setVisibility(View.GONE);
		toolbarTitle.setText(R.string.news_title);
		toolbarTitle.setVisibility(View.VISIBLE);

		recyclerView = (RecyclerView)findViewById(R.id.news_recyclerview);
		// The adapter starts with a null list, which getItemCount turns into zero rows until
		// setNews runs.
		final NewsListAdapter adapter = new NewsListAdapter(null);
		recyclerView.setAdapter(adapter);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));

		API.getApi(true).getNews(0, 40).enqueue(new NetCallback<ApiResult<NewsResult>>(){

			@Override
			public void onSuccess(ApiResult<NewsResult> response) {
				handleNewsResult(response);
			}

			// Errors are ignored, so a failed request leaves the list empty with no message.
			@Override
			public void onApiError(ApiErrorResult error) {

			}

			public void handleNewsResult(ApiResult<NewsResult> response) {
				adapter.setNews(response.getResult().getNews());
			}

		});
		Analytics.goToLatestNews();
		// remove badge from menu
		SavedData.clearNotification("latest_news");
		EventBus.getDefault().post(new BadgeRemove("latest_news"));
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The reverse slide runs after super.onBackPressed, mirroring the slide used when the
		// drawer opens this screen.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
	
	@Override
	int getLayoutResId() { return R.layout.a_news; }

	

    public class NewsListAdapter extends RecyclerView.Adapter<NewsListAdapter.ViewHolder> {

		/**
		 * Null until the first setNews; replaced as a whole on each call.
		 */
		private List<NewItem> newsItems;

		public NewsListAdapter(List<NewItem> items) {
			this.newsItems = items;
		}

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.view_news_list_item, parent, false);
			return new ViewHolder(view);
		}

		@Override
		public void onBindViewHolder(final ViewHolder holder, int position) {
			NewItem item = newsItems.get(position);
			holder.title.setText(item.getTitle());
			holder.description.setText(item.getDescription());
			Calendar cal = Calendar.getInstance();
			cal.setTime(item.getCreatedOn());
			// Calendar.MONTH is zero-based, so 1 is added: a MONTH value of 2 is shown as 3. Day
			// and month are not zero-padded.
			holder.date.setText(cal.get(Calendar.DAY_OF_MONTH) + "/" + (cal.get(Calendar.MONTH) + 1) + "/" + cal.get(Calendar.YEAR));
			// A null or empty image string skips loading entirely.
			if (item.getImage() != null && !item.getImage().isEmpty()) {
				Glide.with(CalriraNewsActivity.this)
						.load(item.getImage())
						.placeholder(R.drawable.vieno_icon_round)
						.crossFade()
						.into(holder.image);
			} else {
				// A recycled row drops the image of the item it showed before.
				Glide.clear(holder.image);
				holder.image.setImageDrawable(null);
			}

		}

		@Override
		public int getItemCount() {
			return newsItems != null ? newsItems.size() : 0;
		}

		public void setNews(List<NewItem> news) {
			this.newsItems = news;
			// The whole list is swapped, so every row is rebound.
			notifyDataSetChanged();
		}

		public class ViewHolder extends RecyclerView.ViewHolder {
			public final TextView title;
			public final HTMLTextView description;
			public final ImageView image;
			public final TextView date;

			public ViewHolder(View view) {
				super(view);
				this.title = (TextView)view.findViewById(R.id.newsListItem_title);
				this.description = (HTMLTextView)view.findViewById(R.id.newsListItem_description);
				// This makes link spans in the description respond to taps instead of being plain
				// text.
				this.description.setMovementMethod(LinkMovementMethod.getInstance());
				Linkify.addLinks(this.description, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS | Linkify.MAP_ADDRESSES);
				this.image = (ImageView)view.findViewById(R.id.newsListItem_image);
				this.date = (TextView)view.findViewById(R.id.newsListItem_date);
			}
		}


	}

    
}
