// Stand-in for androsmex's DG2: the holder's photo (JPEG 2000) as read from the DNIe.
package de.tsenger.androsmex.mrtd;

public class DG2 {
    private final byte[] image;

    public DG2(byte[] image) {
        this.image = image;
    }

    public byte[] getImageBytes() {
        return image;
    }
}
