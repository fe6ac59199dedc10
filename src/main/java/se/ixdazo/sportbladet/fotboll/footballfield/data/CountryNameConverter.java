/*
 * Maps ISO 3166-1 alpha-2 and alpha-3 country codes to display names loaded from three parallel
 * string-array resources, through one lazily created shared instance. A lookup falls back to the
 * code itself when no non-empty name is stored for it.
 */
package se.ixdazo.sportbladet.fotboll.footballfield.data;

import android.content.res.Resources;

import java.util.HashMap;
import java.util.Map;

import se.ixdazo.android.util.StringUtils;
import se.ixdazo.sportbladet.fotboll.R;

public class CountryNameConverter {

    private static CountryNameConverter instance;
    private Map<String, String> countryMap;

    /**
     * Only the Resources passed on the first call are used; later calls return the existing
     * instance and ignore their argument.
     */
    static public CountryNameConverter getInstance( Resources resource ) {
        if (instance == null) {
            instance = new CountryNameConverter( resource );
        }

        return instance;
    }

    private CountryNameConverter( Resources resource ) {
        countryMap = new HashMap<String, String>();

        String countryName[] = resource.getStringArray( R.array.country_name );
        String iso31661Alpha2[] = resource.getStringArray( R.array.iso_3166_1_alpha_2 );
        String iso31661Alpha3[] = resource.getStringArray(R.array.iso_3166_1_alpha_3);

        // By default, the code will be used to translate country
        // Place alpha 2 & alpha 3 coced in the map, so the country
        // is always translated
        for (int i = 0; i < countryName.length; i++) {
            // Both codes of a row map to the same name, so the alpha arrays must be at least as
            // long as the name array; a code that appears twice keeps the later row's name.
            countryMap.put(iso31661Alpha3[i], countryName[i]);
            countryMap.put(iso31661Alpha2[i], countryName[i]);
        }
    }

    public String getCountryNameFromCountryCode( String countryCode ) {
        String countryName = countryMap.get( countryCode );

        // A missing key or an empty name returns the input code unchanged, so a code absent from
        // the resources is shown as the code itself.
        if (!StringUtils.isEmpty(countryName))
            return countryName;

        return countryCode;
    }
}
