/*
 * Renders one on-boarding page from the position given to the factory, looking up its title and
 * text in two string arrays.
 */
package com.calrira.android.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calrira.android.R;

/**
 * One on-boarding slide: the title and text at its position in the on-boarding arrays.
 */
public class OnBoardingSlideFragment extends Fragment {

    private static final String ARG_POSITION = "position";

    /**
     * The position goes into the arguments bundle, which the framework restores when it recreates
     * the fragment.
     */
    public static OnBoardingSlideFragment getInstance(int position) {
        OnBoardingSlideFragment fragment = new OnBoardingSlideFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_on_boarding_slide, container, false);
        // The same position indexes both arrays, so it must be below the length of each; position
        // 0 shows the first title together with the first text.
        int position = getArguments().getInt(ARG_POSITION);
        ((TextView) view.findViewById(R.id.onBoardingSlide_title)).setText(getResources().getStringArray(R.array.on_boarding_titles)[position]);
        ((TextView) view.findViewById(R.id.onBoardingSlide_text)).setText(getResources().getStringArray(R.array.on_boarding_texts)[position]);
        return view;
    }
}
