package com.calrira.android.activities;

import android.os.Bundle;

import com.calrira.android.R;

/**
 * Registration step that supplies only its own layout to the shared base class.
 */
public class RegisterPhoneVerificationActivity extends RegisterActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }





    @Override
    protected void onAnimationStart() {
        super.onAnimationEnd();
    }

    @Override
    int getLayoutId() {
        return R.layout.a_register_phoneverification;
    }
}
