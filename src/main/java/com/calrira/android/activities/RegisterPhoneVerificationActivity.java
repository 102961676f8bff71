/*
 * Has no input of its own. Pressing next copies the extras it received, with unique_phone_id
 * added, into the intent for RegisterEmailActivity, which checks for that key before signing up.
 */
package com.calrira.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.calrira.android.R;
import com.calrira.android.core.Navigation;
import com.calrira.android.core.SavedData;

/**
 * Registration step between demographics and email: adds this phone's id (the UDID) to the
 * extras as unique_phone_id and moves on to the email step.
 */
public class RegisterPhoneVerificationActivity extends RegisterActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.register_nextButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RegisterPhoneVerificationActivity.this, RegisterEmailActivity.class);
                Bundle flow = getIntent().getExtras();
                flow.putString("unique_phone_id", SavedData.getUDID());
                intent.putExtras(flow);
                Navigation.goTo(RegisterPhoneVerificationActivity.this, intent);
            }
        });
    }





    /**
     * Only calls through to the empty base hook, so behaviour is the same as not overriding it.
     */
    @Override
    protected void onAnimationStart() {
        super.onAnimationStart();
    }

    @Override
    int getLayoutId() {
        return R.layout.a_register_phoneverification;
    }
}
