package com.calrira.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.calrira.android.R;
import com.calrira.android.core.SavedData;
import com.calrira.android.server.API;
import com.calrira.android.server.ApiErrorResult;
import com.calrira.android.server.ApiResult;
import com.calrira.android.server.NetCallback;
import com.calrira.android.server.models.Client;
import com.calrira.android.server.models.State;
import com.calrira.android.views.TextView;

/**
 * Asks the user to verify the account through the email sent to the address in arg_user_email.
 * Once the server reports the account verified, the user id is returned as "userid" with
 * RESULT_OK to the screen that started it.
 */
public class ValidateAccountActivity extends CalriraActivity implements View.OnClickListener {

    public static final int VALIDATE_ACCOUNT = 300;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionLogo.setVisibility(View.GONE);
        toolbarTitle.setText(R.string.validate_account_title);
        toolbarTitle.setVisibility(View.VISIBLE);

        ((TextView) findViewById(R.id.validateAccount_message)).setText(getString(R.string.validate_account_message, getIntent().getStringExtra("arg_user_email")));
        findViewById(R.id.validateAccount_check).setOnClickListener(this);
    }

    @Override
    int getLayoutResId() {
        return R.layout.a_validate_account;
    }

    @Override
    public void onClick(View v) {
        // The state of the logged-in user carries the client with its verified flag.
        API.getApi(true).getState().enqueue(new NetCallback<ApiResult<State>>() {
            @Override
            public void onSuccess(ApiResult<State> result) {
                Client client = result.getResult() != null ? result.getResult().getClient() : null;
                if (client == null || !client.getVerified()) {
                    Toast.makeText(ValidateAccountActivity.this, R.string.validate_account_not_verified, Toast.LENGTH_SHORT).show();
                    return;
                }
                SavedData.getUser().setClient(client);
                SavedData.updateUser();
                Intent data = new Intent();
                data.putExtra("userid", client.get_id());
                setResult(RESULT_OK, data);
                finish();
            }

            @Override
            public void onApiError(ApiErrorResult result) {
                Toast.makeText(ValidateAccountActivity.this, result.getError(), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
