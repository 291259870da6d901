/*
 * Prepares pictures for the raster commands. It scales a picture to the print width while keeping
 * its aspect ratio, and it cuts tall pictures into horizontal strips. It also zlib-compresses byte
 * data.
 */
package net.posprinter.command;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.Deflater;

public class BitmapUtils {

    /**
     * Scales the bitmap proportionally to the given width; returns it unchanged when it has that
     * width already.
     */
    public static Bitmap scaleToWidth(Bitmap bitmap, int width) {
        // Returning the same object lets callers tell a copy from the input; downloadNVImage
        // relies on this to recycle only the copies.
        if (bitmap.getWidth() == width) {
            return bitmap;
        }
        // Multiplies before dividing to keep precision: a 200 by 100 picture scaled to 384 becomes
        // 100 × 384 / 200 = 192 rows. Math.max keeps a very flat picture from rounding to 0 rows,
        // which createScaledBitmap would reject.
        int height = Math.max(1, bitmap.getHeight() * width / bitmap.getWidth());
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Cuts the bitmap into horizontal strips of stripHeight rows, the last one shorter. Each strip is
     * a new bitmap that the caller recycles.
     */
    public static List<Bitmap> splitIntoStrips(int stripHeight, Bitmap bitmap) {
        int width = bitmap.getWidth();
        List<Bitmap> strips = new ArrayList<>();
        for (int y = 0; y < bitmap.getHeight(); y += stripHeight) {
            // Example: a height of 50 with strips of 24 gives strips of 24, 24 and 2 rows.
            int height = Math.min(stripHeight, bitmap.getHeight() - y);
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, y, width, height);
            strips.add(Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888));
        }
        return strips;
    }

    /**
     * zlib compression.
     */
    public static byte[] deflate(byte[] data) {
        Deflater deflater = new Deflater();
        deflater.setInput(data);
        deflater.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Loops because the compressed output may need more than one 4096-byte buffer.
        while (!deflater.finished()) {
            out.write(buffer, 0, deflater.deflate(buffer));
        }
        // Frees the Deflater's native memory now instead of waiting for garbage collection.
        deflater.end();
        return out.toByteArray();
    }
}
