// Stand-in for jmulticard's DnieProvider: holds the card (the NFC tag) and the CAN to open it with.
package es.gob.jmulticard.jse.provider;

import android.nfc.Tag;
import android.os.Bundle;

import java.security.Provider;

public class DnieProvider extends Provider {

    // The card's contents travel in the tag's tech extras (any tech) under these keys.
    public static final String EXTRA_CAN = "dnie.can";                  // String, six digits
    public static final String EXTRA_MRZ = "dnie.dg1.mrz";              // String, DG1: TD1 MRZ, 90 chars
    public static final String EXTRA_BIRTH_PLACE = "dnie.dg11.birthPlace"; // String, DG11
    public static final String EXTRA_ADDRESS = "dnie.dg11.address";     // String, DG11: street<town<province
    public static final String EXTRA_PHOTO = "dnie.dg2.photo";          // byte[], DG2: JPEG 2000

    private Tag tag;
    String can;

    public DnieProvider() {
        super("DNIeStandIn", 1.0, "DNIe reader stand-in");
    }

    public void setProviderTag(Tag tag) {
        this.tag = tag;
    }

    public void setProviderCan(String can) {
        this.can = can;
    }

    // The extras of the card on the tag, or null when no DNIe is presented.
    Bundle card() {
        // The card's data comes from the tag's tech extras rather than over NFC as in jmulticard.
        if (tag == null) return null;
        for (int tech : tag.getTechCodeList()) {
            Bundle extras = tag.getTechExtras(tech);
            if (extras != null && extras.containsKey(EXTRA_CAN)) return extras;
        }
        return null;
    }
}
