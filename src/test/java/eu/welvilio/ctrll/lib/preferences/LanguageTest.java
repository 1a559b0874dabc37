/*
 * Checks Language's ISO key lookup and its two preference lists. The lookup is case-sensitive and
 * rejects null with IllegalArgumentException. getEntries and getEntriesValues have one item per
 * constant, in the same order, so the entry at i names the language whose key is at i.
 */
package eu.welvilio.ctrll.lib.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import eu.welvilio.ctrll.AppRun;

import org.junit.Test;

/** Languages. */
public class LanguageTest extends AppRun {

    @Test
    public void isoKeysLookUpTheirLanguageAndTheListsStayInStep() {
        assertEquals(Language.CASTELLANO, Language.makeFromIsoKey("es"));
        assertThrows(IllegalArgumentException.class, () -> Language.makeFromIsoKey("ES"));
        assertThrows(IllegalArgumentException.class, () -> Language.makeFromIsoKey(null));
        CharSequence[] entries = Language.getEntries();
        CharSequence[] values = Language.getEntriesValues();
        assertEquals(Language.values().length, entries.length);
        assertEquals(entries.length, values.length);
        for (int i = 0; i < values.length; i++)
            assertEquals(Language.makeFromIsoKey(values[i].toString()).getName(), entries[i]);
    }
}
