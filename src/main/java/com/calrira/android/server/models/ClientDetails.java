package com.calrira.android.server.models;

import com.calrira.android.core.Utils;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Serializable, like Translatable, so Client can parcel it. birthday is "dd/mm/yyyy" as entered,
 * age is the birth date as "yyyy-mm-dd", and sex is "2" for male and "1" for female.
 */
public class ClientDetails implements Serializable {
    private String name;
    private String username;
    private String displayName;
    private String email;
    private String birthday;
    private String age;
    private String sex;

    public String getName() {
        return name;
    }

    public String getUsername() {
        return username;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getAge() {
        return age;
    }

    public String getSex() {
        return sex;
    }

    public String getSexNormalized() {
        if ("2".equals(sex)) {
            return "male";
        } else if ("1".equals(sex)) {
            return "female";
        }
        return "unknown";
    }

    /**
     * The birthday as Unix seconds, or null when it is missing or not "dd/mm/yyyy".
     */
    public String getBirthdayForOneSignal() {
        if (birthday == null) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return String.valueOf(format.parse(birthday).getTime() / 1000);
        } catch (ParseException e) {
            return null;
        }
    }

    public String getCurrentAge() {
        return Utils.getCurrentAge(age);
    }
}
