// Stand-in for androsmex's EF.COM: the tags of the data groups on the card (0x61 DG1, 0x6B DG11, 0x75 DG2).
package de.tsenger.androsmex.mrtd;

public class EF_COM {
    private final byte[] tagList;

    public EF_COM(byte[] tagList) {
        this.tagList = tagList;
    }

    public byte[] getTagList() {
        return tagList;
    }
}
