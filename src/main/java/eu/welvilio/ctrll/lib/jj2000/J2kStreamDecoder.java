/*
 * Turns an encoded image stream into an Android Bitmap by way of a java.awt BufferedImage read
 * through ImageIO.
 */
package eu.welvilio.ctrll.lib.jj2000;

import android.graphics.Bitmap;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

/**
 * Decodes a JPEG 2000 stream (the DNIe photo, DG2) into a Bitmap. The JPEG 2000 reader comes from
 * jai-imageio-jpeg2000, which registers itself with javax.imageio.
 */
public class J2kStreamDecoder {

    public Bitmap decode(InputStream inputStream) throws IOException {
        BufferedImage image = ImageIO.read(inputStream);
        int width = image.getWidth();
        int height = image.getHeight();
        // Returns packed ARGB ints row by row with stride width. A 100×120 image gives 12000 ints,
        // the layout createBitmap expects.
        int[] pixels = image.getRGB(0, 0, width, height, null, 0, width);
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }
}
