/*
 * Shows the rate-app screen by inflating its layout; getInstance returns a new fragment with no
 * arguments, and the fragment holds no state of its own.
 */
package com.calrira.android.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calrira.android.R;

public class RateAppFragment extends Fragment {
    public static Fragment getInstance() {
        return new RateAppFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.f_rate_app, container, false);
    }
}
