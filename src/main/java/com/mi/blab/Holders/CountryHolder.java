/*
 * Pairs a locale with a country name and a numeric code, stored exactly as given.
 */
package com.mi.blab.Holders;

import java.util.Locale;

public class CountryHolder {
    public Locale locale;
    public String country;
    public int code;
    public CountryHolder(Locale locale, String country, int code) {
        this.locale = locale;
        this.country = country;
        this.code = code;
    }

}
