/*
 * Holds a theme's color values and image references as strings and carries them through Android
 * parcelling. The ten fields are written and read as plain strings in one fixed order.
 * VienoType.getLogosSize counts the two coupon logo fields when they are non-empty.
 */
package com.calrira.android.server.models;

import android.os.Parcel;
import android.os.Parcelable;

public class VienoTypeTheme implements Parcelable {
    /**
     * Color values are kept as raw strings, with no parsing here.
     */
    private String diamond_color;
    private String title_color;
    private String button_color;
    private String button_text_color;
    private String description_color;
    private String background_color;
    /**
     * Image references, also raw strings; getLogosSize treats a null or empty coupon logo as
     * absent.
     */
    private String background_image;
    private String coupon_bg_image;
    private String coupon_logo_image_1;
    private String coupon_logo_image_2;

    /**
     * Leaves every field null.
     */
    public VienoTypeTheme() {
    }

    public String getDiamond_color() {
        return diamond_color;
    }

    public String getTitle_color() {
        return title_color;
    }

    public String getButton_color() {
        return button_color;
    }

    public String getButton_text_color() {
        return button_text_color;
    }

    public String getDescription_color() {
        return description_color;
    }

    public String getBackground_color() {
        return background_color;
    }

    public String getBackground_image() {
        return background_image;
    }

    public String getCoupon_bg_image() {
        return coupon_bg_image;
    }

    public String getCoupon_logo_image_1() {
        return coupon_logo_image_1;
    }

    public String getCoupon_logo_image_2() {
        return coupon_logo_image_2;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match VienoTypeTheme(Parcel) field for field. Because all ten are
        // strings, swapping two lines would silently swap two values rather than fail.
        dest.writeString(this.diamond_color);
        dest.writeString(this.title_color);
        dest.writeString(this.button_color);
        dest.writeString(this.button_text_color);
        dest.writeString(this.description_color);
        dest.writeString(this.background_color);
        dest.writeString(this.background_image);
        dest.writeString(this.coupon_bg_image);
        dest.writeString(this.coupon_logo_image_1);
        dest.writeString(this.coupon_logo_image_2);
    }

    protected VienoTypeTheme(Parcel in) {
        // Reads in write order; a null written by writeString comes back as null.
        this.diamond_color = in.readString();
        this.title_color = in.readString();
        this.button_color = in.readString();
        this.button_text_color = in.readString();
        this.description_color = in.readString();
        this.background_color = in.readString();
        this.background_image = in.readString();
        this.coupon_bg_image = in.readString();
        this.coupon_logo_image_1 = in.readString();
        this.coupon_logo_image_2 = in.readString();
    }

    /**
     * Lets Android, and the readParcelable call in VienoType, rebuild themes from a Parcel.
     */
    public static final Creator<VienoTypeTheme> CREATOR = new Creator<VienoTypeTheme>() {
        @Override
        public VienoTypeTheme createFromParcel(Parcel source) {
            return new VienoTypeTheme(source);
        }

        @Override
        public VienoTypeTheme[] newArray(int size) {
            return new VienoTypeTheme[size];
        }
    };
}
