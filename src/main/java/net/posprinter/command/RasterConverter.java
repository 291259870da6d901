package net.posprinter.command;

import android.graphics.Bitmap;
import android.graphics.Color;

import net.posprinter.model.AlgorithmType;

/**
 * Turns pictures into printer dots. A pixel is black when its grey value, alpha laid over white,
 * is darker than the cut that the AlgorithmType sets.
 */
public class RasterConverter {

    /**
     * The black dots of the bitmap, row by row.
     */
    private static boolean[] toDots(Bitmap bitmap, AlgorithmType algorithmType) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        float[] grey = new float[pixels.length];
        float sum = 0;
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            // Integer luma with weights adding up to 1000, so pure white stays 255.
            int lum = (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000;
            // Lays alpha over white: alpha 0 gives 255 whatever the colour, and black at alpha 128
            // gives 255 - 128 × 255 / 255 = 127.
            grey[i] = 255 - Color.alpha(c) * (255 - lum) / 255f;
            sum += grey[i];
        }
        // Threshold cuts at the picture's mean grey; None and Dithered cut at 128.
        float cut = algorithmType == AlgorithmType.Threshold ? sum / pixels.length : 128;
        boolean[] black = new boolean[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            // A grey value equal to the cut counts as white, because the test is strict.
            black[i] = grey[i] < cut;
            if (algorithmType == AlgorithmType.Dithered) {
                // The error is the difference between the wanted grey and the printed level (0 or
                // 255), and it is spread over pixels not yet decided.
                float err = grey[i] - (black[i] ? 0 : 255);
                // The column check keeps the error from wrapping onto the other edge of the next
                // row.
                int x = i % width;
                if (x + 1 < width) grey[i + 1] += err * 7 / 16;
                // The last row has no row below it, so only the right-hand neighbour takes error
                // there.
                if (i + width < pixels.length) {
                    if (x > 0) grey[i + width - 1] += err * 3 / 16;
                    grey[i + width] += err * 5 / 16;
                    if (x + 1 < width) grey[i + width + 1] += err / 16;
                }
            }
        }
        return black;
    }

    /**
     * Rows of (width + 7) / 8 bytes, the leftmost dot in the high bit, 1 for black; invert flips
     * every bit.
     */
    public static byte[] toPackedBytes(Bitmap bitmap, AlgorithmType algorithmType, boolean invert) {
        boolean[] black = toDots(bitmap, algorithmType);
        int width = bitmap.getWidth();
        int rowBytes = (width + 7) / 8;
        byte[] packed = new byte[rowBytes * bitmap.getHeight()];
        for (int i = 0; i < black.length; i++) {
            if (black[i]) {
                // Finds the row as i / width, the byte as column / 8 and the bit as 0x80 >> column
                // % 8. With width 10, pixel 9 sets mask 0x40 in byte 1 of row 0.
                packed[i / width * rowBytes + i % width / 8] |= (byte) (0x80 >> (i % width % 8));
            }
        }
        // Inverting also flips the padding bits at the end of each row, which turns them into 1s.
        if (invert) {
            for (int i = 0; i < packed.length; i++) {
                packed[i] = (byte) ~packed[i];
            }
        }
        return packed;
    }

    /**
     * GS v 0: 1D 76 30 mode xL xH yL yH and the packed rows.
     */
    public static byte[] buildRasterCommand(int mode, Bitmap bitmap, AlgorithmType algorithmType) {
        int rowBytes = (bitmap.getWidth() + 7) / 8;
        int height = bitmap.getHeight();
        // The row byte count and the height each go in as low and high bytes; heights over 65535
        // would wrap.
        byte[] head = {0x1D, 0x76, 0x30, (byte) mode, (byte) (rowBytes % 256), (byte) (rowBytes / 256),
                (byte) (height % 256), (byte) (height / 256)};
        return PrinterCommands.concat(head, toPackedBytes(bitmap, algorithmType, false));
    }

    /**
     * ESC r colour, which selects the print colour, then the raster of the bitmap.
     */
    public static byte[] buildTwoColorRasterCommand(int mode, Bitmap bitmap, int colour) {
        // Always uses AlgorithmType.None, so two-colour pictures are never dithered.
        return PrinterCommands.concat(new byte[]{0x1B, 0x72, (byte) colour}, buildRasterCommand(mode, bitmap, AlgorithmType.None));
    }

    /**
     * For ESC * 8-dot modes: one byte a column, the top dot in the high bit.
     */
    public static byte[] packRowBytes(Bitmap bitmap, int width) {
        // With one byte per column, only the top 8 rows of the bitmap are used.
        return packColumns(bitmap, width, 1, AlgorithmType.None);
    }

    /**
     * For ESC * 24-dot modes: three bytes a column.
     */
    public static byte[] packColumnBytes(Bitmap bitmap, int width) {
        return packColumns(bitmap, width, 3, AlgorithmType.None);
    }

    /**
     * Columns of bytesPerColumn * 8 vertical dots, top to bottom, the top dot of each byte in its
     * high bit; columns past the bitmap stay white.
     */
    static byte[] packColumns(Bitmap bitmap, int width, int bytesPerColumn, AlgorithmType algorithmType) {
        // Grades the whole bitmap even when only the top rows are packed, so dithering error from
        // lower rows has no effect here.
        boolean[] black = toDots(bitmap, algorithmType);
        int bmpWidth = bitmap.getWidth();
        // Rows below bytesPerColumn * 8 are dropped; a shorter bitmap leaves the lower bits 0.
        int height = Math.min(bitmap.getHeight(), bytesPerColumn * 8);
        byte[] packed = new byte[width * bytesPerColumn];
        // Columns past the bitmap stay 0 (white), and bitmap columns past width are cut off.
        for (int x = 0; x < Math.min(bmpWidth, width); x++) {
            for (int y = 0; y < height; y++) {
                if (black[y * bmpWidth + x]) {
                    packed[x * bytesPerColumn + y / 8] |= (byte) (0x80 >> (y % 8));
                }
            }
        }
        return packed;
    }
}
