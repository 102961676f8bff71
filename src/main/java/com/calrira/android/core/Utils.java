package com.calrira.android.core;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.text.style.TextAppearanceSpan;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Static helpers for text styling, screen sizes, dates and connectivity.
 */
public class Utils {

    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    private Utils() {
    }

    /**
     * Sets typeface on the whole text.
     */
    public static SpannableString applyFont(SpannableString text, Typeface typeface) {
        text.setSpan(new TypefaceSpan(typeface), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return text;
    }

    /**
     * Joins the parts into one text, part i in the text appearance styles[i]. Parts beyond the
     * styles stay unstyled.
     */
    public static SpannableString applyStylesInStrings(Context context, String[] parts, int[] styles) {
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            builder.append(part);
        }
        SpannableString text = new SpannableString(builder.toString());
        int start = 0;
        for (int i = 0; i < parts.length; i++) {
            int end = start + parts[i].length();
            if (i < styles.length) {
                text.setSpan(new TextAppearanceSpan(context, styles[i]), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            start = end;
        }
        return text;
    }

    public static int dp2px(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    /**
     * Whole years from a birth date "yyyy-mm-dd" (a longer ISO-8601 text is cut to its date) until
     * today, or "undefined" when there is no such date.
     */
    public static String getCurrentAge(String birthDate) {
        if (birthDate == null || birthDate.length() < 10) {
            return "undefined";
        }
        Calendar birth = Calendar.getInstance();
        try {
            birth.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(birthDate.substring(0, 10)));
        } catch (ParseException e) {
            return "undefined";
        }
        Calendar today = Calendar.getInstance();
        int age = today.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        if (today.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
                || (today.get(Calendar.MONTH) == birth.get(Calendar.MONTH) && today.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        return String.valueOf(age);
    }

    /**
     * Two digits at least, e.g. 7 gives "07".
     */
    public static String zeroPad(int number) {
        return String.format(Locale.US, "%02d", number);
    }

    /**
     * Whether the digits give a number from min to max, e.g. "13" is not a month from 1 to 12.
     */
    public static boolean isInRange(String digits, int min, int max) {
        int number = Integer.parseInt(digits);
        return number >= min && number <= max;
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        return info != null && info.isConnected();
    }

    /**
     * Like isNetworkAvailable, but a connection still being set up counts too.
     */
    public static boolean isOnline(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        return info != null && info.isConnectedOrConnecting();
    }

    private static NetworkInfo getNetworkInfo(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager != null ? manager.getActiveNetworkInfo() : null;
    }

    /**
     * When Google Play services are missing or out of date, shows the dialog that lets the user
     * fix it, if one exists.
     */
    public static boolean isGooglePlayServicesAvailable(Activity activity) {
        GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
        int result = availability.isGooglePlayServicesAvailable(activity);
        if (result != ConnectionResult.SUCCESS) {
            if (availability.isUserResolvableError(result)) {
                availability.getErrorDialog(activity, result, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            }
            return false;
        }
        return true;
    }

    /**
     * Span that draws and measures its text in one typeface.
     */
    private static class TypefaceSpan extends MetricAffectingSpan {
        private final Typeface typeface;

        TypefaceSpan(Typeface typeface) {
            this.typeface = typeface;
        }

        @Override
        public void updateDrawState(TextPaint paint) {
            apply(paint);
        }

        @Override
        public void updateMeasureState(TextPaint paint) {
            apply(paint);
        }

        private void apply(Paint paint) {
            paint.setTypeface(typeface);
        }
    }
}
