/*
 * Lists the supported languages, each with a display name, an ISO code and a second code, and
 * builds parallel arrays of names and ISO codes for a preference list.
 */
package eu.welvilio.ctrll.lib.preferences;

public enum Language {

    CASTELLANO("Castellano","es","cas");

    private final String name;
    private final String key;
    private final String cakeKey;

    Language(String name, String key, String cakeKey) {
        this.name = name;
        this.key = key;
        this.cakeKey = cakeKey;
    }

    public String getName() {
        return name;
    }

    public String getIsoKey() {
        return key;
    }

    public String getCakeKey() {
        return cakeKey;
    }

    /**
     * Scans values() in declaration order; an unknown or null key throws IllegalArgumentException
     * rather than returning null.
     */
    public static Language makeFromIsoKey(String key) {
        for (Language l : Language.values()) {
            if(l.getIsoKey().equals(key)) {
                return l;
            }
        }
        throw new IllegalArgumentException("No language defined for the key "+key);
    }

    public static CharSequence[] getEntries() {
        CharSequence[] values = new CharSequence[Language.values().length];
        for (Language l : Language.values()) {
            // Indexing by ordinal keeps this array aligned with getEntriesValues, so entry i and
            // value i describe the same constant, e.g. index 0 holds "Castellano" here and "es"
            // there.
            values[l.ordinal()] = l.getName();
        }
        return values;
    }

    public static CharSequence[] getEntriesValues() {
        CharSequence[] values = new CharSequence[Language.values().length];
        for (Language l : Language.values()) {
            values[l.ordinal()] = l.getIsoKey();
        }
        return values;
    }
}
