/*
 * Abstract base for screens with a right-side navigation drawer. onCreate makes the toolbar menu
 * button toggle the drawer. onPostCreate binds every drawer item to its label, icon and click
 * action, then shows a badge for each notification type held in SavedData. The EventBus
 * subscribers keep those badges in step with BadgeAdd and BadgeRemove events. Every drawer
 * operation goes through the drawerLayout field found in onCreate, so no drawer method can run
 * before onCreate.
 */
package com.calrira.android.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.facebook.login.LoginManager;
import com.calrira.android.R;
import com.calrira.android.core.Analytics;
import com.calrira.android.core.Navigation;
import com.calrira.android.core.SavedData;
import com.calrira.android.eventbus.BadgeAdd;
import com.calrira.android.eventbus.BadgeRemove;
import com.calrira.android.models.User;
import com.calrira.android.views.TextView;
import com.zopim.android.sdk.api.ZopimChat;
import com.zopim.android.sdk.model.VisitorInfo;
import com.zopim.android.sdk.prechat.ZopimChatActivity;

import io.branch.referral.Branch;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class CalriraNavigationActivity extends CalriraActivity {
	/**
	 * Looked up in onCreate and used by the toggle, back, resume, close and lock paths, always
	 * with Gravity.RIGHT.
	 */
	DrawerLayout drawerLayout;
	protected ImageButton actionMenu;
	
	public static final int REQUEST_CODE = 100;
	/**
	 * Sent with the overlay-permission settings intent in checkOverlayPermission so the result can
	 * be matched in onActivityResult.
	 */
	public static int ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE = 5469;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		drawerLayout = (DrawerLayout)findViewById(R.id.drawerlayout);
		actionMenu = (ImageButton)toolbar.findViewById(R.id.action_menu);
		
		// Layouts whose toolbar has no action_menu view get no toggle; the drawer can then only be
		// reached by other means.
		if (actionMenu != null) {
			actionMenu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A tap on an open drawer closes it; a tap on a closed one opens it.
					if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
						drawerLayout.closeDrawer(Gravity.RIGHT);
					}
					else {
						drawerLayout.openDrawer(Gravity.RIGHT);
					}
				}
			});
		}
	}
	
	
	/**
	 * Each subclass supplies its own layout, which must contain the drawerlayout, badger and
	 * navigationItem_* views used here.
	 */
	@Override
	abstract int getLayoutResId();

	
	@Override
	protected void onPostCreate(@Nullable Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Items are bound before badges are shown, because showNotificationBadge looks up badge
		// views inside the news item.
		setupNavigationItems();

		// show a badge for every unread notification, or hide the main badge if there are none
		if (!SavedData.getNotifications().isEmpty()) {
			// Every saved type lights the main badger; only types handled in showNotificationBadge
			// also light a per-item badge.
			for (String type : SavedData.getNotifications()) {
				showNotificationBadge(type);
			}
		} else {
			findViewById(R.id.badger).setVisibility(View.GONE);
		}
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// close the drawer as we come back to this Activity 
		drawerLayout.closeDrawer(Gravity.RIGHT, false);
	}
	
	protected void closeDrawer() {
		drawerLayout.closeDrawer(Gravity.RIGHT);
	}
	
	protected void stopDrawer() {
		// A locked-closed drawer cannot be swiped open.
		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);
	}
	
	private void setupNavigationItems(){
		// The user is read once here, and the chat listener captures it, so a later change in
		// SavedData is not seen by the chat item.
		User user = SavedData.getUser();
        setupNavigationItem(findViewById(R.id.navigationItem_profile), R.string.sidebar_profile, R.drawable.sidebar_profile, UserProfileActivity.class);
        setupNavigationItem(findViewById(R.id.navigationItem_myFrinks), R.string.sidebar_myvienos, R.drawable.sidebar_myfrinks, MyFrinksActivity.class);
		setupNavigationItem(findViewById(R.id.navigationItem_howItWorks), R.string.sidebar_howitworks, R.drawable.sidebar_howitworks, OnBoardingActivity.class);
        setupNavigationItem(findViewById(R.id.navigationItem_faq), R.string.sidebar_faq, R.drawable.sidebar_faq, FAQActivity.class);
		setupNavigationItem(findViewById(R.id.navigationItem_lastNews), R.string.sidebar_news, R.drawable.sidebar_news, CalriraNewsActivity.class);
		// Live chat opens a chat screen through the SDK instead of a plain activity, so it gets
		// its own listener.
		setupNavigationItemWithListener(findViewById(R.id.navigationItem_livechat), R.string.sidebar_livechat, R.drawable.sidebar_feedback, new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// On Android O and later, without the overlay permission the tap only opens the
				// settings screen; the user must tap again after granting it.
				if (checkOverlayPermission()) {
					// Set visitor info; a user whose client has no details goes without a name and email
					boolean hasDetails = user.getClient() != null && user.getClient().getDetails() != null;
					// The user id is sent in the visitor's phone-number field.
					ZopimChat.setVisitorInfo(new VisitorInfo.Builder().name(hasDetails ? user.getClient().getDetails().getDisplayName() : null).email(hasDetails ? user.getClient().getDetails().getEmail() : null).phoneNumber(user.getUserId()).build());
					startActivity(new Intent(CalriraNavigationActivity.this, ZopimChatActivity.class));
				}
			}
		});

		// The header name is set only when both client and details exist; otherwise the header
		// keeps the text from the layout.
		if (user.getClient()!=null) {
			if (user.getClient().getDetails()!=null) {
				((TextView) findViewById(R.id.navigation_header_username)).setText(user.getClient().getDetails().getDisplayName());
			}
		}

	}
	
	private void setupNavigationItem(View navigationItemView, int textResourceId, int iconResId, @NonNull final Class activityClass) {
		navigationItemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (activityClass!=null) {
					// Each target activity gets the extra "from" = "drawer".
					Intent i = new Intent(CalriraNavigationActivity.this, activityClass);
					i.putExtra("from","drawer");
					startActivity(i);
					// The slide animation is set right after startActivity so it applies to this
					// transition.
					overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				}
			}
		});
		bindNavigationItem(navigationItemView, textResourceId,iconResId);
	}

	/**
	 * Local user data is cleared first, then the Branch, Facebook and analytics sessions are
	 * ended.
	 */
	protected void logout() {
		SavedData.clearUser();
		Branch.getInstance(getApplicationContext()).logout();
		LoginManager.getInstance().logOut();
		Analytics.logout();
		// Go back to LandingRegisterLoginActivity
		Navigation.goTo(this, new Intent(this, LandingRegisterLoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
		this.finish();
	}

	private void setupNavigationItemWithListener(View navigationItemView, int textResourceId, int iconResId, @NonNull final View.OnClickListener listener) {

		navigationItemView.setOnClickListener(listener);
		bindNavigationItem(navigationItemView, textResourceId,iconResId);
	}


	private void bindNavigationItem(View navigationItemView, int textResourceId, int iconResId) {
		// Every item view must contain the icon and text child views; no other layout works here.
		ImageView itemIconImageView = (ImageView) navigationItemView.findViewById(R.id.navigationViewListItem_icon);
		itemIconImageView.setImageDrawable(ContextCompat.getDrawable(this, iconResId));
		TextView itemTextTextView = (TextView) navigationItemView.findViewById(R.id.navigationViewListItem_text);
		itemTextTextView.setText(textResourceId);
	}
	
	//notifications
	private void showNotificationBadge(String type) {
		// The main badger is shown for any type, including ones that have no per-item badge.
		findViewById(R.id.badger).setVisibility(View.VISIBLE);
		switch (type) {
			case "latest_news":
				findViewById(R.id.navigationItem_lastNews).findViewById(R.id.navigationViewListItem_badge).setVisibility(View.VISIBLE);
				break;
		}
	}

	private void hideNotificationBadge(String type) {
		switch (type) {
			case "latest_news":
				findViewById(R.id.navigationItem_lastNews).findViewById(R.id.navigationViewListItem_badge).setVisibility(View.GONE);
				break;
		}

		// if the list of unread notifications is empty, hide the main badge
		if (SavedData.getNotifications().isEmpty()) {
			findViewById(R.id.badger).setVisibility(View.GONE);
		}

	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onBadgeRemove(BadgeRemove event) {
		// The saved entry is cleared before hiding, since hideNotificationBadge checks the saved
		// list to decide on the main badge.
		SavedData.clearNotification(event.getType());
		hideNotificationBadge(event.getType());
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onBadgeAdd(BadgeAdd event) {
		// This only changes what is shown; nothing is written to SavedData here.
		showNotificationBadge(event.getType());
	}
	
	/**
	 * The first back press closes an open drawer; only a press with the drawer closed leaves the
	 * screen.
	 */
	@Override
	public void onBackPressed() {
		// the drawer is opened, closed it
		if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
			drawerLayout.closeDrawer(Gravity.RIGHT);
		} else {
			super.onBackPressed();
		}
	}

	public boolean checkOverlayPermission() {
		// Below Android O no check is made and true is returned.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			if (!Settings.canDrawOverlays(this)) {
				Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
						Uri.parse("package:" + getPackageName()));
				startActivityForResult(intent, ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE);
				return false;
			} else {
				return true;
			}
		} else {
			return true;
		}
	}
	
}
