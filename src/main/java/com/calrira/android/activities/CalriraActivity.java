package com.calrira.android.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.calrira.android.R;
import com.calrira.android.core.CalriraPrompt;
import com.calrira.android.core.Navigation;
import com.calrira.android.core.SavedData;
import com.calrira.android.eventbus.ApiLoadingEnd;
import com.calrira.android.eventbus.ApiLoadingStart;
import com.calrira.android.interfaces.IPrompt;
import com.calrira.android.views.TextView;

import java.util.Arrays;
import java.util.Collection;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Base for the screens with the app toolbar. The layout of a subclass includes the toolbar and the
 * loading overlay, and the views below are bound before the subclass code runs.
 */
public abstract class CalriraActivity extends AppCompatActivity {

    /**
     * Read permissions asked for on a Facebook login, matching the Graph fields read afterwards.
     */
    public static final Collection<String> FB_PERMISSIONS = Arrays.asList("public_profile", "email", "user_birthday", "user_gender");

    protected Toolbar toolbar;
    protected View actionLogo;
    protected TextView toolbarTitle;
    protected View loadingDialog;

    /**
     * When true, a resume three hours or more after the last state update sends the user to the
     * landing screen to log in online again.
     */
    protected boolean checkStateLastUpdate = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResId());

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        actionLogo = findViewById(R.id.toolbar_logo);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        loadingDialog = findViewById(R.id.loading_overlay);

        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Registered for the whole life of the screen, so a screen in the back stack still gets
        // the events posted by the screens above it.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        if (checkStateLastUpdate && !isFinishing()
                && (new Date().getTime() - SavedData.getLastStateUpdate()) / 60000 >= 180) {
            Navigation.gotToLandingRegisterLoginActivityForceOnline(this);
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Layout set in onCreate; it includes the toolbar and the loading overlay.
     */
    abstract int getLayoutResId();

    public CalriraApplication getCalriraApplication() {
        return (CalriraApplication) getApplication();
    }

    protected void hideBackButton() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
    }

    protected void showLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.setVisibility(View.VISIBLE);
        }
    }

    protected void hideLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.setVisibility(View.GONE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoadingStart(ApiLoadingStart event) {
        if (loadingDialog != null) {
            // A dismissable wait can be closed with a tap on the overlay.
            loadingDialog.setOnClickListener(event.isDissmisable() ? v -> hideLoadingDialog() : null);
        }
        showLoadingDialog();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoadingEnd(ApiLoadingEnd event) {
        hideLoadingDialog();
    }

    /**
     * Shown when the server reports this app version as obsolete. It can't be dismissed; its
     * button opens the store page of the app and closes this screen.
     */
    void updateRequiredDialog() {
        CalriraPrompt.showPrompt(getString(R.string.update_required_title), getString(R.string.update_required_message),
                getString(R.string.update_required_button), this, new IPrompt() {
                    @Override
                    public void onPositiveClicked() {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                        finish();
                    }

                    @Override
                    public void onNegativeClicked() {
                    }
                }).setCancelable(false);
    }
}
