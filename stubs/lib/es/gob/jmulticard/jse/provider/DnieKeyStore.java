// Stand-in for jmulticard's DnieKeyStore: reads EF.COM and the data groups of the opened DNIe.
package es.gob.jmulticard.jse.provider;

import android.os.Bundle;

import de.tsenger.androsmex.mrtd.DG11;
import de.tsenger.androsmex.mrtd.DG1_Dnie;
import de.tsenger.androsmex.mrtd.DG2;
import de.tsenger.androsmex.mrtd.EF_COM;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.KeyStore;

public class DnieKeyStore extends KeyStore {

    private final MrtdKeyStoreImpl spi;

    public DnieKeyStore(MrtdKeyStoreImpl spi, DnieProvider provider, String type) {
        super(spi, provider, type);
        spi.provider = provider;
        this.spi = spi;
    }

    public EF_COM getEFCOM() throws IOException {
        // The tags are worked out from which extras the tag carries, not read from the chip's
        // EF.COM file as jmulticard does.
        Bundle card = card();
        ByteArrayOutputStream tags = new ByteArrayOutputStream();
        if (card.containsKey(DnieProvider.EXTRA_MRZ)) tags.write(0x61);
        if (card.containsKey(DnieProvider.EXTRA_BIRTH_PLACE) || card.containsKey(DnieProvider.EXTRA_ADDRESS)) {
            tags.write(0x6B);
        }
        if (card.containsKey(DnieProvider.EXTRA_PHOTO)) tags.write(0x75);
        return new EF_COM(tags.toByteArray());
    }

    public DG1_Dnie getDatagroup1() throws IOException {
        return new DG1_Dnie(need(card().getString(DnieProvider.EXTRA_MRZ)));
    }

    // A missing field of DG11 reads as null.
    public DG11 getDatagroup11() throws IOException {
        Bundle card = card();
        if (!card.containsKey(DnieProvider.EXTRA_BIRTH_PLACE) && !card.containsKey(DnieProvider.EXTRA_ADDRESS)) {
            throw new IOException("DG11 is not on the card");
        }
        return new DG11(card.getString(DnieProvider.EXTRA_BIRTH_PLACE),
                new String[] {card.getString(DnieProvider.EXTRA_ADDRESS)});
    }

    public DG2 getDatagroup2() throws IOException {
        return new DG2(need(card().getByteArray(DnieProvider.EXTRA_PHOTO)));
    }

    private Bundle card() throws IOException {
        if (spi.card == null) throw new IOException("Card not opened: load it first");
        return spi.card;
    }

    private static <T> T need(T value) throws IOException {
        if (value == null) throw new IOException("Data group is not on the card");
        return value;
    }
}
