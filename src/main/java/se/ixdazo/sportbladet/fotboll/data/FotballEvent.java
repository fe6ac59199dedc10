/*
 * Maps match event strings to drawable resource ids by prefix, checking the prefixes in insertion
 * order and returning the first one that matches.
 */
package se.ixdazo.sportbladet.fotboll.data;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import se.ixdazo.sportbladet.fotboll.R;

public class FotballEvent {

    /**
     * A double-brace initialised LinkedHashMap, so lookups follow the order of the put calls. The
     * anonymous subclass is serializable like its parent, hence the serialVersionUID.
     */
    private static final Map<String, Integer> PREFIX_TO_IMAGE_ID_MAP = new LinkedHashMap<String, Integer>() {
        private static final long serialVersionUID = 1L;
        {
            put("DEFAULT", R.drawable.match_event_funfacts);
            put("GOAL", R.drawable.match_event_ballgreen);
            put("SUBSTITUTION", R.drawable.match_event_substitution);
            put("YELLOW_CARD", R.drawable.match_event_yellowcard);
            put("RED_CARD", R.drawable.match_event_redcard);
        }
    };
    
    public static int getDrawableIdForEvent(String match) {
        Set<String> keySet = PREFIX_TO_IMAGE_ID_MAP.keySet();
        for (String prefix : keySet) {
            if (match.startsWith(prefix)) {
                return PREFIX_TO_IMAGE_ID_MAP.get(prefix);
            }            
        }
        // Returns 0 when no prefix starts the string, for example "OWN_GOAL".
        return 0;
    }

}
