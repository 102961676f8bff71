/*
 * Typed shortcuts from a fragment to its host activity and application.
 */
package com.calrira.android.fragments;

import android.support.v4.app.Fragment;

import com.calrira.android.activities.CalriraActivity;
import com.calrira.android.activities.CalriraApplication;

/**
 * Base for the fragments shown inside a CalriraActivity.
 */
public class CalriraFragment extends Fragment {

    /**
     * Casts getActivity, so it returns null when detached and throws when the host is another
     * activity type.
     */
    public CalriraActivity getCalriraActivity() {
        return (CalriraActivity) getActivity();
    }

    public CalriraApplication getCalriraApplication() {
        return (CalriraApplication) getActivity().getApplication();
    }
}
