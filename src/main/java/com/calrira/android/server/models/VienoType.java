/*
 * Holds one server-described type with localised texts, a theme, a font name and a price, and
 * builds display strings from them. All instances share one DecimalFormat for price strings.
 * getDescription and getDrink_sentence build on getPriceFormatted and
 * getPriceWithCurrencyFormatted. The title and thank-you texts get a typeface chosen from the font
 * field. Android parcelling writes and reads the twelve fields in one fixed order, carrying
 * Translatable values as Serializable and the theme as a nested Parcelable.
 */
package com.calrira.android.server.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableString;
import android.text.TextUtils;

import com.calrira.android.activities.CalriraApplication;
import com.calrira.android.core.Utils;

import java.text.DecimalFormat;
import java.util.List;

public class VienoType implements Parcelable {

    /**
     * Pattern "0.#" keeps at most one decimal and drops a zero fraction, so 3.0 formats as "3" and
     * 2.5 as "2.5".
     */
    private static DecimalFormat priceFormatter = new DecimalFormat("0.#");
    private String _id;
    private String country;
    private Translatable namePriceConnection;
    private VienoTypeTheme theme;
    private Translatable description;
    private Translatable title;
    private String type;
    private List<String> translations;
    private String name;
    private String thankyou_message;
    private String font;
    private double price;



    public VienoType() {
    }

    /**
     * Returns the localised linking text that getDrink_sentence places between the title and the
     * price; namePriceConnection must be set.
     */
    public String getNamePriceConnection() {
        return namePriceConnection.getLocalised();
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String get_id() {
        return _id;
    }

    public String getCountry() {
        return country;
    }

    public VienoTypeTheme getTheme() {
        return theme;
    }

    /**
     * Counts the coupon logo images that are non-null and non-empty, giving 0, 1 or 2; a theme
     * must be set.
     */
    public int getLogosSize() {
        int size = 0;

        if (theme.getCoupon_logo_image_1() != null && !theme.getCoupon_logo_image_1().isEmpty()) {
            size++;
        }

        if (theme.getCoupon_logo_image_2() != null && !theme.getCoupon_logo_image_2().isEmpty()) {
            size++;
        }

        return size;
    }

    /**
     * Wraps the localised title, not the name field, in a span. The font field picks the typeface,
     * and any value other than the three cases leaves the text plain.
     */
    public CharSequence getNameWithFont(CalriraApplication application) {
        SpannableString nameSpan = new SpannableString(title.getLocalised());
        // A switch on a String needs font to be non-null.
        switch (font) {
            case "Motlow":
                nameSpan = Utils.applyFont(nameSpan, CalriraApplication.getMotlowTypeface());
                break;
            case "Myriad":
                nameSpan = Utils.applyFont(nameSpan, CalriraApplication.getMyriadTypeface());
                break;
            case "Garage":
                nameSpan = Utils.applyFont(nameSpan, CalriraApplication.getGarageGothicTypeFace());
                break;
        }

        return nameSpan;
    }

    public boolean hasThankYouMessage() {
        return thankyou_message != null &&
                thankyou_message.length() > 0;
    }

    /**
     * Uses the same font choice as getNameWithFont, applied to thankyou_message;
     * hasThankYouMessage tells whether there is a message to show.
     */
    public CharSequence getThankYouMessageWithFont(CalriraApplication application) {
        SpannableString messageSpan = new SpannableString(thankyou_message);
        switch (font) {
            case "Motlow":
                messageSpan = Utils.applyFont(messageSpan, CalriraApplication.getMotlowTypeface());
                break;
            case "Myriad":
                messageSpan = Utils.applyFont(messageSpan, CalriraApplication.getMyriadTypeface());
                break;
            case "Garage":
                messageSpan = Utils.applyFont(messageSpan, CalriraApplication.getGarageGothicTypeFace());
                break;
        }

        return messageSpan;
    }

    /**
     * Joins the styled title, a space, then the plain linking text and the price with currency;
     * for country "ae" and price 3.0 the price part reads "AED 3".
     */
    public CharSequence getDrink_sentence(CalriraApplication application) {
        SpannableString priceSpan = new SpannableString(getNamePriceConnection() + " " + getPriceWithCurrencyFormatted());
        CharSequence nameSpan = getNameWithFont(application);

        return TextUtils.concat(nameSpan, " ", priceSpan);
    }

    public String getDescription() {
        // Replaces every "{price}" in the localised description with the bare price, without
        // currency, so "Only {price}" with price 2.5 becomes "Only 2.5".
        return description.getLocalised().replace("{price}", getPriceFormatted());
    }

    public String getType() {
        return type;
    }

    public List<String> getTranslations() {
        return translations;
    }

    public String getName() {
        return name;
    }

    public String getPriceFormatted() {
        return priceFormatter.format(this.price);
    }

    public String getPriceWithCurrencyFormatted() {
        // Only "ae" and "uae" get the AED prefix; every other code, "gr" and "el" included, gets a
        // trailing euro sign. country must be non-null for the switch.
        switch (country) {
            case "ae":
            case "uae":
                return "AED " + priceFormatter.format(this.price);
            case "gr":
            case "el":
                return priceFormatter.format(this.price) + " €";
            default:
                return priceFormatter.format(this.price) + " €";
        }
    }

    public String getFont() {
        return font;
    }

    public double getPrice() {
        return price;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the read order in VienoType(Parcel), so a new field goes at the
     * same place in both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this._id);
        dest.writeString(this.country);
        dest.writeSerializable(this.namePriceConnection);
        dest.writeParcelable(this.theme, flags);
        dest.writeSerializable(this.description);
        dest.writeSerializable(this.title);
        dest.writeString(this.type);
        dest.writeStringList(this.translations);
        dest.writeString(this.name);
        dest.writeString(this.thankyou_message);
        dest.writeString(this.font);
        dest.writeDouble(this.price);
    }

    /**
     * Reads fields in the order writeToParcel wrote them; the theme is read with VienoTypeTheme's
     * class loader so its CREATOR can be found.
     */
    protected VienoType(Parcel in) {
        this._id = in.readString();
        this.country = in.readString();
        this.namePriceConnection = (Translatable) in.readSerializable();
        this.theme = in.readParcelable(VienoTypeTheme.class.getClassLoader());
        this.description = (Translatable) in.readSerializable();
        this.title = (Translatable) in.readSerializable();
        this.type = in.readString();
        this.translations = in.createStringArrayList();
        this.name = in.readString();
        this.thankyou_message = in.readString();
        this.font = in.readString();
        this.price = in.readDouble();
    }

    /**
     * Lets Android rebuild single instances and arrays from a Parcel.
     */
    public static final Creator<VienoType> CREATOR = new Creator<VienoType>() {
        @Override
        public VienoType createFromParcel(Parcel source) {
            return new VienoType(source);
        }

        @Override
        public VienoType[] newArray(int size) {
            return new VienoType[size];
        }
    };
}
