/*
 * Builds ESC/POS and vendor command bytes as fresh arrays; nothing is sent here. Arguments go in
 * as given, mostly one byte each, and larger values are split by the caller into low and high
 * bytes. The QR builder and the NV picture download put several commands or pictures into one
 * buffer; the NV download uses RasterConverter to pack the dots.
 */
package net.posprinter.command;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.util.List;

import net.posprinter.model.AlgorithmType;

/**
 * The ESC/POS commands that POSPrinter sends; n and m are the commands' arguments.
 */
public class PrinterCommands {

    /**
     * Each int is cut to its low 8 bits, so 256 becomes 00 and -1 becomes FF; values are not
     * range-checked.
     */
    private static byte[] cmd(int... values) {
        byte[] bytes = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            bytes[i] = (byte) values[i];
        }
        return bytes;
    }

    /**
     * Package-private so that RasterConverter can prefix its raster data with a command head.
     */
    static byte[] concat(byte[] head, byte[] data) {
        byte[] bytes = new byte[head.length + data.length];
        System.arraycopy(head, 0, bytes, 0, head.length);
        System.arraycopy(data, 0, bytes, head.length, data.length);
        return bytes;
    }

    public static byte[] initialize() {
        return cmd(0x1B, 0x40);
    }

    public static byte[] selectAlignment(int n) {
        return cmd(0x1B, 0x61, n);
    }

    public static byte[] setBold(int n) {
        return cmd(0x1B, 0x45, n);
    }

    public static byte[] setUnderline(int n) {
        return cmd(0x1B, 0x2D, n);
    }

    public static byte[] setReverse(int n) {
        return cmd(0x1D, 0x42, n);
    }

    public static byte[] setCharSize(int n) {
        return cmd(0x1D, 0x21, n);
    }

    /**
     * @param m 0 normal, 1 and 2 the print modes 0x20 and 0x30
     */
    public static byte[] setCharWidthMode(int m) {
        // m must be 0, 1 or 2; any other value throws ArrayIndexOutOfBoundsException from the
        // lookup array.
        return cmd(0x1B, 0x21, new int[]{0x00, 0x20, 0x30}[m]);
    }

    public static byte[] setCharRightSpace(int n) {
        return cmd(0x1B, 0x20, n);
    }

    public static byte[] setHriPosition(int n) {
        return cmd(0x1D, 0x48, n);
    }

    public static byte[] setBarcodeWidth(int n) {
        return cmd(0x1D, 0x77, n);
    }

    public static byte[] setBarcodeHeight(int n) {
        return cmd(0x1D, 0x68, n);
    }

    public static byte[] barcode(int m, int n, String data, String charset) {
        // n is written as given and not worked out from data, so the caller keeps it equal to the
        // byte count; the test sends "123" with n 03.
        return concat(cmd(0x1D, 0x6B, m, n), ByteCodec.encodeString(data, charset));
    }

    /**
     * Model 2, module size, error correction level, the data, then print.
     */
    public static byte[] qrCode(int size, int level, String data, String charset) {
        byte[] bytes = ByteCodec.encodeString(data, charset);
        // The 3 counts the cn, fn and m bytes (31 50 30) that come before the data in the store
        // command.
        int length = bytes.length + 3;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Selects model 2 (0x32).
        out.writeBytes(cmd(0x1D, 0x28, 0x6B, 0x04, 0x00, 0x31, 0x41, 0x32, 0x00));
        out.writeBytes(cmd(0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x43, size));
        out.writeBytes(cmd(0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x45, level));
        // The length is split into low and high bytes: "ab" gives 5, sent as 05 00, and 300 data
        // bytes give 303, sent as 2F 01.
        out.writeBytes(cmd(0x1D, 0x28, 0x6B, length % 256, length / 256, 0x31, 0x50, 0x30));
        out.writeBytes(bytes);
        // Prints the symbol stored by the previous command, so the store has to come first.
        out.writeBytes(cmd(0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x51, 0x30));
        return out.toByteArray();
    }

    public static byte[] feedDots(int n) {
        return cmd(0x1B, 0x4A, n);
    }

    public static byte[] queryStatus(int n) {
        return cmd(0x10, 0x04, n);
    }

    public static byte[] cutPaper(int m) {
        return cmd(0x1D, 0x56, m);
    }

    public static byte[] cutAndFeed(int m, int n) {
        return cmd(0x1D, 0x56, m, n);
    }

    public static byte[] openCashBox(int m, int t1, int t2) {
        return cmd(0x1B, 0x70, m, t1, t2);
    }

    /**
     * Takes the origin and size already split into low and high bytes; nothing is computed here.
     */
    public static byte[] setPrintArea(int xL, int xH, int yL, int yH, int dxL, int dxH, int dyL, int dyH) {
        return cmd(0x1B, 0x57, xL, xH, yL, yH, dxL, dxH, dyL, dyH);
    }

    public static byte[] enterPageMode() {
        return cmd(0x1B, 0x4C);
    }

    public static byte[] enterStandardMode() {
        return cmd(0x1B, 0x53);
    }

    public static byte[] printPageData() {
        return cmd(0x1B, 0x0C);
    }

    public static byte[] setPrintDirection(int n) {
        return cmd(0x1B, 0x54, n);
    }

    /**
     * l and h are the low and high bytes of the position; 300 goes in as 2C and 01.
     */
    public static byte[] setAbsoluteHorizontal(int l, int h) {
        return cmd(0x1B, 0x24, l, h);
    }

    public static byte[] setRelativeHorizontal(int l, int h) {
        return cmd(0x1B, 0x5C, l, h);
    }

    public static byte[] setAbsoluteVertical(int l, int h) {
        return cmd(0x1D, 0x24, l, h);
    }

    public static byte[] setRelativeVertical(int l, int h) {
        return cmd(0x1D, 0x5C, l, h);
    }

    public static byte[] defaultLineSpacing() {
        return cmd(0x1B, 0x32);
    }

    public static byte[] setLineSpacing(int n) {
        return cmd(0x1B, 0x33, n);
    }

    public static byte[] setUpsideDown(int n) {
        return cmd(0x1B, 0x7B, n);
    }

    public static byte[] selectCodePage(int n) {
        return cmd(0x1B, 0x74, n);
    }

    public static byte[] selectFont(int n) {
        return cmd(0x1B, 0x4D, n);
    }

    public static byte[] setAutoStatusBack(int n) {
        return cmd(0x1D, 0x61, n);
    }

    public static byte[] printNVImage(int n, int m) {
        return cmd(0x1C, 0x70, n, m);
    }

    public static byte[] selectBitmapModel(int m, int l, int h, byte[] data) {
        // l and h give the column count, and data has to match the chosen mode's bytes per column.
        return concat(cmd(0x1B, 0x2A, m, l, h), data);
    }

    /**
     * FS q: the number of pictures, then for each its width and height in 8-dot units and its dots
     * in columns of 8 vertical dots.
     */
    public static byte[] downloadNVImage(List<Bitmap> bitmaps, int width, AlgorithmType algorithmType) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The picture count is a single byte, so more than 255 pictures would wrap.
        out.writeBytes(cmd(0x1C, 0x71, bitmaps.size()));
        for (Bitmap bitmap : bitmaps) {
            Bitmap scaled = BitmapUtils.scaleToWidth(bitmap, width);
            // Width and height are rounded up to units of 8 dots. A 16 by 2 picture gives x = 2
            // and y = 1.
            int x = (width + 7) / 8;
            int y = (scaled.getHeight() + 7) / 8;
            out.writeBytes(cmd(x % 256, x / 256, y % 256, y / 256));
            // Packs x * 8 columns of y bytes each, so every column covers the height rounded up to
            // a multiple of 8 and the padding dots stay white.
            out.writeBytes(RasterConverter.packColumns(scaled, x * 8, y, algorithmType));
            // scaleToWidth returns the input unchanged when the width already matches, so only a
            // scaled copy is recycled; the caller's bitmap is left alone.
            if (scaled != bitmap) {
                scaled.recycle();
            }
        }
        return out.toByteArray();
    }

    /**
     * Vendor command in the printer-setting family 1F 1B 1F.
     */
    public static byte[] setChineseMode(int m) {
        return cmd(0x1F, 0x1B, 0x1F, m);
    }

    /**
     * Vendor command in the printer-setting family 1F 1B 1F.
     */
    public static byte[] selectDefaultCodePage(int n) {
        return cmd(0x1F, 0x1B, 0x1F, 0x43, n);
    }
}
