/*
 * Maps two-letter country codes to display names by scanning every available Locale once when the
 * class loads, naming countries in the default language at that time. A later change of locale is
 * not reflected, and an unknown or null code gives null.
 */
package com.proxy.shadowsocks.utils;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 国家代码（两位）解析成国家名称
 */

public class CountryNames {

    private static Map<String, String> countryNames = buildCountryNames();

    /**
     * 解析全部国家名称
     *
     * @return map with key=countryCode and value=country full name.
     */
    private static Map<String, String> buildCountryNames() {
        Map<String, String> map = new HashMap<String, String>();
        Locale[] locales = Locale.getAvailableLocales();
        for (Locale loc : locales) {
            String country = loc.getCountry();
            if (!TextUtils.isEmpty(country)) {
                map.put(country, loc.getDisplayCountry());
            }
        }
        return map;
    }

    /**
     * get country by country code
     */
    public static String getCountryName(String countryCode) {
        if (countryNames == null) {
            countryNames = buildCountryNames();
        }
        return countryNames.get(countryCode);
    }
}
