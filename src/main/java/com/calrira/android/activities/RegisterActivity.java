/*
 * Shared base for the registration screens. onCreate inflates the layout that a subclass names
 * through getLayoutId, hides the action bar, and waits for the first layout pass of the view with
 * id revealView. It then hands that view to onRevealViewReady once. While the screen is resumed,
 * it listens on the default EventBus for ApiLoadingStart and ApiLoadingEnd and shows or dismisses
 * a single waiting dialog in response.
 */
package com.calrira.android.activities;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewTreeObserver;

import com.calrira.android.R;
import com.calrira.android.eventbus.ApiLoadingEnd;
import com.calrira.android.eventbus.ApiLoadingStart;
import com.calrira.android.fragments.WaitingFragmentDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Base class for the activities for the onboarding process/account registration flow.
 */
public abstract class RegisterActivity extends AppCompatActivity implements ViewTreeObserver.OnGlobalLayoutListener{

    private View revealView;
    /**
     * The waiting dialog currently shown, or null; onLoadingStart replaces it and onLoadingEnd
     * clears it.
     */
    private Dialog waitingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        if(getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        revealView = findViewById(R.id.revealView);
        revealView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only between onResume and onPause, so loading events posted while the screen
        // is in the background are not delivered to it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoadingStart(ApiLoadingStart event){
        // Dismisses any dialog still showing, so a second start event does not stack two dialogs.
        if(waitingDialog != null && waitingDialog.isShowing()){
            waitingDialog.dismiss();
        }
        waitingDialog = WaitingFragmentDialog.createDialog(this);
        waitingDialog.setCancelable(event.isDissmisable());
        waitingDialog.show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoadingEnd(ApiLoadingEnd event){
        if(waitingDialog != null && waitingDialog.isShowing()){
            waitingDialog.dismiss();
            waitingDialog = null;
        }
    }

    @Override
    public void onGlobalLayout() {
        if(revealView != null){

            // Removing the listener makes this body run once per activity; the removal method was
            // renamed in API 16, so older devices need the old name.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                revealView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
            else{
                revealView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }

            onRevealViewReady(revealView);
        }
    }

    /**
     * Called in onCreate before any view lookup, so the returned layout must contain a view with
     * id revealView.
     */
    abstract int getLayoutId();

    void onRevealViewReady(View v){
        // Subclasses may override.
    }


    protected void onAnimationStart(){

    }

    protected void onAnimationEnd(){

    }


}
