/*
 * Shows a reservation info message for a Reservation passed in the intent, filling the template
 * with the vieno type's drink sentence and the venue name. The state button, the positive button
 * and the root view all set RESULT_CANCELED and go back. Back closes the screen with no transition
 * animation, and pausing finishes it.
 */
package com.calrira.android.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.calrira.android.R;
import com.calrira.android.server.models.Reservation;
import com.calrira.android.views.TextView;

public class ReservationStateActivity extends AppCompatActivity {

    public static final String BUNDLE_RESERVATION = "bundle_reservation";
    private Reservation reservation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.d_reservation_state);
        // Callers must put the reservation under BUNDLE_RESERVATION, because the next lines read
        // it without a null check.
        reservation = getIntent().getParcelableExtra(BUNDLE_RESERVATION);
        TextView text = (TextView) findViewById(R.id.message);
        text.setText(getString(R.string.reservation_info_dialog_body, reservation.getVieno_type().getDrink_sentence((CalriraApplication) getApplication()),
                reservation.getVenue().getName()));

        findViewById(R.id.reservationDialog_stateButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_CANCELED, null);
                onBackPressed();
            }
        });
        findViewById(R.id.positive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_CANCELED, null);
                onBackPressed();
            }
        });
        findViewById(R.id.reservationState_root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_CANCELED, null);
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Zero animations make the screen close without any transition.
        overridePendingTransition(0, 0);
        supportFinishAfterTransition();
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Finishing here means the screen does not stay alive once it leaves the foreground.
        finish();
    }
}
