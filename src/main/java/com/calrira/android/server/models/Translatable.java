/*
 * Holds English and Greek text and picks one by the default locale's language, falling back to
 * English when Greek text is absent.
 */
package com.calrira.android.server.models;

import java.io.Serializable;
import java.util.Locale;

public class Translatable implements Serializable {

    private String en;
    private String el;

    public String getEn() {
        return en;
    }

    public String getEl() {
        return el;
    }

    public String getLocalised(){
        String deviceLanguage = Locale.getDefault().getLanguage();

        switch (deviceLanguage){
            case "en":
                return en;
            case "el":
            case "gr":
                // Example: locale el with an empty el returns en; a language such as fr returns
                // en.
                return el == null || el.isEmpty() ? en : el;
            default:
                return en;
        }
    }
}
